/*
 * Wraps the activity so its default ViewModel factory can be handed out as a no-argument function.
 */
package com.lantavex.presentation.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.internal.Lambda

internal class MainActivityViewModelFactory(
    private val activity: ComponentActivity
) : Lambda<ViewModelProvider.Factory>(0), () -> ViewModelProvider.Factory {
    /**
     * The factory is read from the activity at call time, not when this object is built.
     */
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}

/*
 * Wraps the activity so its ViewModelStore can be handed out as a no-argument function.
 */
package com.lantavex.presentation.activities

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.internal.Lambda

internal class MainActivityViewModelStore(
    private val activity: ComponentActivity
) : Lambda<ViewModelStore>(0), () -> ViewModelStore {
    /**
     * The store is read from the activity at call time, not held here.
     */
    override fun invoke(): ViewModelStore = activity.viewModelStore
}

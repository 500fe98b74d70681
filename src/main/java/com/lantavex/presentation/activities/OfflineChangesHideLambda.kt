/*
 * Callback bound to the activity that hides the offline changes panel.
 */
package com.lantavex.presentation.activities

import android.view.View
import com.lantavex.R
import kotlin.jvm.internal.Lambda

internal class OfflineChangesHideLambda(
    private val activity: MainActivity
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Does nothing when the current layout has no view with this id.
        activity.findViewById<View>(R.id.offline_changes_view)?.visibility = View.GONE
    }
}

/*
 * Shows a non-cancelable progress dialog over a half-dimmed window with a transparent background,
 * sized to its content.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import com.lantavex.R

class ProgressDialog(context: Context): AlertDialog(context) {

    override fun show() {
        super.show()
        setCancelable(false)
        setContentView(R.layout.dialog_progress)

        val params = WindowManager.LayoutParams()
        val window: Window? = window

        window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0.5f)

        params.copyFrom(window.attributes)
        // Both dimensions wrap content, so the window takes only the space the progress layout
        // needs.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

}

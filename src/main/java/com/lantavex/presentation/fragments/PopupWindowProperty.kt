package com.lantavex.presentation.fragments

import android.widget.PopupWindow
import kotlin.reflect.KProperty

/**
 * Delegate that forwards reads and writes to fragment.popupWindow. Reads may return null, but
 * writes take only non-null values.
 */
private class PopupWindowProperty(private val fragment: IssueProfileNewFragment) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): PopupWindow? = fragment.popupWindow
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: PopupWindow) {
        fragment.popupWindow = value
    }
}

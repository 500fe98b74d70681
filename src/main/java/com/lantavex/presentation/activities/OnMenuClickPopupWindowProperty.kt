package com.lantavex.presentation.activities

import android.widget.PopupWindow
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Property reference getter/setter
internal class OnMenuClickPopupWindowProperty(activity: MainActivity) :
    MutablePropertyReference0Impl(activity, MainActivity::class.java, "popupWindow", "getPopupWindow()Landroid/widget/PopupWindow;", 0) {
    /**
     * Reads and writes the activity's popupWindow through a bound reference; set takes a non-null
     * PopupWindow, as the lateinit property does.
     */
    override fun get(): Any? = (receiver as MainActivity).popupWindow
    override fun set(value: Any?) { (receiver as MainActivity).popupWindow = value as PopupWindow }
}

package com.lantavex.presentation.activities

import android.widget.PopupWindow
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class SetPopupWindowProperty(activity: MainActivity) :
    MutablePropertyReference0Impl(activity, MainActivity::class.java, "popupWindow", "getPopupWindow()Landroid/widget/PopupWindow;", 0) {
    /**
     * Same bound reference to popupWindow; set casts, so null or a non-PopupWindow value throws.
     */
    override fun get(): Any? = (receiver as MainActivity).popupWindow
    override fun set(value: Any?) { (receiver as MainActivity).popupWindow = value as PopupWindow }
}

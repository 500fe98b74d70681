package com.lantavex.util

import android.app.Activity
import com.lantavex.base.BaseFragment
import kotlin.reflect.KClass

/**
 * The UiUtils helpers in activity-first form: each passes the activity on to the extension of the
 * same name.
 */
fun changeView(activity: Activity, fragmentClz: KClass<out BaseFragment<*>>, tag: String?, vararg data: Any?) =
    activity.changeView(fragmentClz, tag, *data)

fun backToFragment(activity: Activity, fragmentClz: KClass<out BaseFragment<*>>, tag: String?) =
    activity.backToFragment(fragmentClz, tag)

fun back(activity: Activity) = activity.back()

fun showProgressDialog(activity: Activity, show: Boolean) = activity.showProgressDialog(show)

fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

fun getData(activity: Activity): Any? = activity.getData()

fun getDataTag(activity: Activity): String? = activity.getDataTag()

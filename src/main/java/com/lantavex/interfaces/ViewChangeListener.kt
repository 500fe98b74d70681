/*
 * Declares what screens call to move between BaseFragment subclasses by class and tag, go back,
 * show progress, hide the keyboard and share data.
 */
package com.lantavex.interfaces

import com.lantavex.base.BaseFragment
import kotlin.reflect.KClass

interface ViewChangeListener {
    fun onChangeView(viewClass: KClass<out BaseFragment<*>>, tag: String?, vararg data: Any?)
    /**
     * Overload that adds animIn and animOut before the vararg data.
     */
    fun onChangeView(viewClass: KClass<out BaseFragment<*>>, tag: String?,animIn: Int,animOut: Int, vararg data: Any?)
    fun backToFragment(viewClass: KClass<out BaseFragment<*>>,tag: String?)
    fun back()
    fun showProgressDialog(show: Boolean)
    fun hideKeyboard()
    var data: Any?
    var dataTag:String?
}

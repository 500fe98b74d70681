/*
 * Hosts fragment screens in one container. onChangeView builds the requested fragment by
 * reflection, packs any extra arguments into a Bundle and, unless a stored token expiry has
 * passed, replaces the container content and pushes a back-stack entry named by the tag.
 * activeFragment reads that name back to find the top fragment, which onBackPressed asks before
 * popping or finishing. Navigation does nothing until onCreate sets hostActivity. The activity
 * also supplies Hilt's view-model factory, a progress dialog, keyboard hiding on taps outside a
 * focused EditText, and a data slot shared with fragments.
 */
package com.lantavex.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.lantavex.R
import com.lantavex.dialogs.ProgressDialog
import com.lantavex.interfaces.ViewChangeListener
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.util.PrefsUtils
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

abstract class BaseActivity(private val layout: Int) : AppCompatActivity(), ViewChangeListener,
    GeneratedComponentManager<Any> {

    // Hilt's activity component, built on first use; its factory creates the shared view model
    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this)!!


    /**
     * Set to this in onCreate; showFragment, onBackPressed and backToFragment act only once it is
     * non-null.
     */
    var hostActivity: Activity? = null
    /**
     * dataTag and data read and write these two fields; reading data resets the tag to an empty
     * string.
     */
    var shareDataTag: String? = ""
    var shareData: Any? = null
    lateinit var progressDialog: ProgressDialog

    /**
     * Finds the top fragment by the name of the last back-stack entry, which showFragment sets to
     * the same tag used when adding the fragment; with an empty back stack the result is null.
     */
    val activeFragment: BaseFragment<*>?
        get() {
            val fm = supportFragmentManager

            val backStackCount = fm.backStackEntryCount

            if (backStackCount == 0) {
                return null
            }

            val backStackEntry = fm.getBackStackEntryAt(backStackCount - 1)

            val fragment = fm.findFragmentByTag(backStackEntry.name)

            return fragment as BaseFragment<*>
        }


    /**
     * A null result makes onChangeView do nothing. With an empty back stack activeFragment is
     * null, so a null tag matches as well. The class needs a constructor callable with no
     * arguments, and any creation failure is rethrown as a RuntimeException carrying only the
     * message.
     */
    private fun newFragment(viewClass: KClass<out BaseFragment<*>>, tag: String?): BaseFragment<*>? {
        // No new fragment when the requested one is already on top
        val activeFragment = activeFragment
        if (activeFragment?.tag == tag)
            return null
        try {
            return viewClass.createInstance()
        } catch (e: Exception) {
            throw RuntimeException(e.localizedMessage)
        }

    }


    private fun showFragment(
        fragment: BaseFragment<*>, tag: String?, showAnimation: Int,
        hideAnimation: Int
    ) {

        hostActivity?.let {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            // The same pair of animations serves entering, exiting and the reverse moves when this
            // entry is popped.
            ft.setCustomAnimations(showAnimation, hideAnimation, showAnimation, hideAnimation)
            ft.replace(R.id.fragment_container, fragment, tag)
            // Naming the entry with the tag lets activeFragment find this fragment again.
            ft.addToBackStack(tag)
            // Commits even after the state has been saved, so this change may not survive a state
            // restore.
            ft.commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layout)

        // Orientation is fixed from a boolean resource, so it can differ by resource qualifier.
        requestedOrientation = if (resources.getBoolean(R.bool.is_portrait_mode))
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        hostActivity = this
        progressDialog = ProgressDialog(this)
    }

    override fun onChangeView(viewClass: KClass<out BaseFragment<*>>, tag: String?, vararg data: Any?) {
        onChangeView(viewClass, tag, R.anim.fade_in, R.anim.fade_out, *data)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onChangeView(
        viewClass: KClass<out BaseFragment<*>>,
        tag: String?,
        animIn: Int,
        animOut: Int,
        vararg data: Any?
    ) {
        val view = newFragment(viewClass, tag)

        view?.let {
            // Keys follow argument position: onChangeView(C::class, "t", "a", 5) stores "a" under
            // "data" and 5 under "data1". ArrayList and Array values are cast unchecked, so they
            // must hold Parcelable and String elements; a null or any other type throws.
            if (data.isNotEmpty()) {
                val bundle = Bundle()
                for (i in data.indices) {
                    val o = data[i]
                    val key = if (i == 0) "data" else "data$i"

                    when (o) {
                        is Parcelable -> bundle.putParcelable(key, o)
                        is ArrayList<*> -> bundle.putParcelableArrayList(key, o as ArrayList<Parcelable>)
                        is Array<*> -> bundle.putStringArray(key, o as Array<String>)
                        is String -> bundle.putString(key, o)
                        is Int -> bundle.putInt(key, o)
                        is Float -> bundle.putFloat(key, o)
                        is Double -> bundle.putDouble(key, o)
                        is Boolean -> bundle.putBoolean(key, o)
                        else -> throw RuntimeException("Unrecognized data type: $o")
                    }
                }
                it.arguments = bundle
            }

            // With an expired token the sign-in screen is started instead and the prepared
            // fragment is dropped.
            if (!isTokenExpired()) {
                showFragment(it, tag, animIn, animOut)
            }
        }
    }

    /**
     * With no back-stack entries the activity finishes. Otherwise the top fragment may consume the
     * press, or finish the activity if it is the home fragment, and else its entry is popped.
     */
    override fun onBackPressed() {
        try {
        hostActivity?.let {
            if (supportFragmentManager.backStackEntryCount < 1) {
                finish()
            } else {
                activeFragment?.let {
                    if (it.isOverridingBackPress())
                        return
                    if (it.isHomeFragment())
                        finish()
                    else
                        supportFragmentManager.popBackStack()
                }
            }
        }
            } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    override fun back() {
        onBackPressed()
    }

    /**
     * Pops the entries above the one named tag and keeps that one, since the flags are 0; an
     * unknown tag pops nothing.
     */
    override fun backToFragment(viewClass: KClass<out BaseFragment<*>>, tag: String?) {
        hostActivity?.let {
            try {
                supportFragmentManager.popBackStackImmediate(tag, 0)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    override fun showProgressDialog(show:Boolean) {
        if (!show){
            progressDialog.dismiss()
        }else {
            progressDialog.show()
        }
    }

    override fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With nothing focused, a View created here is used for the call instead.
        var view = currentFocus
        if (view == null)
            view = View(this)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }


    override var dataTag: String?
        get() {
            return shareDataTag
        }
        set(tag) {
            shareDataTag = tag
        }

    /**
     * Reading also clears dataTag, so after one read the tag no longer matches what was stored.
     */
    override var data: Any?
        get() {
            shareDataTag = ""
            return shareData
        }
        set(data) {
            shareData = data
        }


    /**
     * A press that starts outside the focused EditText's on-screen bounds hides the keyboard, and
     * the event is passed on in every case. Example: an EditText at (100, 200) sized 300×50 covers
     * x 100–400 and y 200–250, so a touch at raw (50, 220) hides the keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view != null && view is EditText) {
                val outRect = Rect()
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                outRect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
                if (!outRect.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    hideKeyboard()
                } else {
                    return super.dispatchTouchEvent(ev)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    /**
     * An expiry of 0 means none is stored and never counts as expired; a positive time at or
     * before now clears the token and opens the sign-in screen.
     */
    private fun isTokenExpired(): Boolean {
        if (PrefsUtils().getLong("token_key_expires", 0) > 0
            && PrefsUtils().getLong("token_key_expires", 0) <= System.currentTimeMillis()
        ) {
            removeTokenStartAuthActivity()
            return true
        }
        return false
    }

    /**
     * Zeroes the expiry and blanks the token before launching AuthActivity; the new-task and
     * clear-task flags remove the existing activities from the task, and the extra marks the
     * launch as caused by expiry.
     */
    private fun removeTokenStartAuthActivity() {
        if (PrefsUtils().getLong("token_key_expires", 0) > 0) {
            PrefsUtils().putLong("token_key_expires", 0)
            PrefsUtils().putString("token_key", "")
            val intent = Intent(this, AuthActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("TOKEN_EXPIRED", true)
            startActivity(intent)
        }
    }

    override fun onDestroy() {

        // progressDialog is assigned in onCreate, so it is checked before use.
        if (this::progressDialog.isInitialized) {
            if (progressDialog.isShowing) {
                progressDialog.dismiss()

            }
        }
        super.onDestroy()
    }

}

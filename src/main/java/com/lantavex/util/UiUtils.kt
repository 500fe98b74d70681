/*
 * Extension functions let any Activity handle navigation, the progress dialog, the keyboard and a
 * shared data slot by casting itself to ViewChangeListener and forwarding the call, so each throws
 * ClassCastException if the activity does not implement that interface. The View extensions open
 * or shut a view by rewriting its layout height on every animation frame, with a duration that
 * grows with the view's height.
 */
package com.lantavex.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.fragment.app.FragmentActivity
import com.lantavex.base.BaseFragment
import com.lantavex.interfaces.ViewChangeListener
import kotlin.reflect.KClass

fun Activity.changeView(fragmentClz: KClass<out BaseFragment<*>>, tag: String?, vararg data: Any?) {
    (this as ViewChangeListener).onChangeView(fragmentClz, tag, *data)
}

/**
 * Named arguments route the two animation values to onChangeView, and data is spread again with *
 * so the listener receives the separate values rather than one nested array.
 */
fun Activity.changeView(animIn: Int, animOut: Int, fragmentClz: KClass<out BaseFragment<*>>, tag: String?, vararg data: Any?) {
    (this as ViewChangeListener).onChangeView(
            viewClass = fragmentClz,
            tag = tag,
            animIn = animIn,
            animOut = animOut,
            data = *data
    )
}

fun Activity.backToFragment(fragmentClz: KClass<out BaseFragment<*>>, tag: String?) {
    (this as ViewChangeListener).backToFragment(fragmentClz, tag)
}

fun Activity.back() {
    (this as ViewChangeListener).back()
}

fun Activity.showProgressDialog(show: Boolean) {
    (this as ViewChangeListener).showProgressDialog(show)
}

fun FragmentActivity.showProgressDialog(show: Boolean) {
    (this as ViewChangeListener).showProgressDialog(show)
}

fun Activity.hideKeyboard() {
    (this as ViewChangeListener).hideKeyboard()
}

/**
 * dataTag and data live on the listener itself, so a value set through these functions is what
 * later getDataTag or getData calls on the same activity return.
 */
fun Activity.setDataTag(tag: String) {
    (this as ViewChangeListener).dataTag = tag
}

fun Activity.getDataTag(): String? = (this as ViewChangeListener).dataTag
fun Activity.setData(data: Any) {
    (this as ViewChangeListener).data = data
}
fun Activity.getData(): Any? = (this as ViewChangeListener).data

fun View.expand() {
    expand(null)
}

fun View.expand(listener: Animation.AnimationListener?) {
    val v = this

    // An already visible view is not animated; the listener hears onAnimationEnd at once with a
    // null animation, so listeners must accept null.
    if (this.visibility == View.VISIBLE) {
        listener?.onAnimationEnd(null)
        return
    }
    // Measuring at the parent's exact width with an unspecified height gives the full height the
    // content wants; the cast fails if the parent is not a View.
    v.measure(
        View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val targetHeight = v.measuredHeight

    // The view is made visible at a height of 1 px, so it starts almost closed before the first
    // frame grows it.
    v.layoutParams.height = 1
    v.visibility = View.VISIBLE
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Mid-way the height is a fraction of the target, e.g. 200 px at 0.5 gives 100; the
            // last frame restores WRAP_CONTENT so later content changes can still resize the view.
            v.layoutParams.height = if (interpolatedTime == 1f)
                ViewGroup.LayoutParams.WRAP_CONTENT
            else
                (targetHeight * interpolatedTime).toInt()
            v.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    if (listener != null) {
        a.setAnimationListener(listener)
    }
    // 4 ms per dp of height
    a.duration = ((targetHeight * 4 / v.context.resources.displayMetrics.density).toLong())
    v.startAnimation(a)
}

fun View.collapse() {
    collapse(null)
}

fun View.collapse(listener: Animation.AnimationListener?) {
    val v = this
    // measuredHeight comes from the last measure pass; views under 10 px, or already GONE, skip
    // the animation and report the end at once.
    val initialHeight = v.measuredHeight

    if (initialHeight < 10 || v.visibility == View.GONE) {
        listener?.onAnimationEnd(null)
    } else {

        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame hides the view instead of setting height 0, so
                // layoutParams.height keeps its last shrunk value until expand sets it again.
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = ((initialHeight * 4 / v.context.resources.displayMetrics.density).toLong())
        if (listener != null) {
            a.setAnimationListener(listener)
        }
        v.startAnimation(a)
    }
}

package com.lantavex

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.util.BASE_NAME_LIST
import com.lantavex.util.BASE_URL_LIST
import com.lantavex.util.PrefsUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app under Robolectric, its host here: the application, then the launcher activity, lets the main
 * looper run and prints what the screen shows. -Dlantavex.server=URL points the app at a server.
 * Run: mvn -q -B test -Dtest=Launcher -Dlantavex.server=http://localhost/api/
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        System.getProperty("lantavex.server")?.takeIf { it.isNotEmpty() }?.let { selectServer(it) }
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println(screen(activity))
    }

    companion object {
        /** Stores and selects a server the way the app's server dialog does. */
        fun selectServer(url: String, name: String = "Local") {
            val prefs = PrefsUtils()
            if (!BASE_URL_LIST.contains(url)) {
                prefs.putList("servers_name_list", prefs.getList("servers_name_list").apply { add(name) })
                prefs.putList("servers_url_list", prefs.getList("servers_url_list").apply { add(url) })
                BASE_NAME_LIST.add(name)
                BASE_URL_LIST.add(url)
            }
            prefs.selectedServer = BASE_URL_LIST.indexOf(url)
        }

        /** The screen's name (its top fragment) and every visible text on it. */
        fun screen(activity: Activity): String {
            val fragments = (activity as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            val texts = ArrayList<String>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return "screen: ${activity.javaClass.simpleName} / ${fragments.lastOrNull()?.javaClass?.simpleName}\n" +
                texts.joinToString("\n") { "  $it" }
        }
    }
}

package com.lantavex

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.stubserver.StubServer
import com.lantavex.util.PrefsUtils
import com.lantavex.util.NetworkUtils
import com.lantavex.util.BASE_NAME_LIST
import com.lantavex.util.BASE_URL_LIST
import com.lantavex.database.AppDatabase
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each test gets a freshly seeded stub server on port 80 (the app checks port 80 to decide it is online),
 * selected the way the app's server dialog selects one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        // The app keeps its settings, saved servers and database in static fields, which outlive one test's
        // application: each test starts from a fresh install.
        val app = RuntimeEnvironment.getApplication()
        PrefsUtils::class.java.getDeclaredField("preferences").apply { isAccessible = true }
            .set(null, PreferenceManager.getDefaultSharedPreferences(app))
        AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        while (BASE_URL_LIST.size > 3) { BASE_URL_LIST.removeAt(3); BASE_NAME_LIST.removeAt(3) }
        NetworkUtils.hasInternetAccess = true
        server = StubServer.start(80, "/api/")
        Launcher.selectServer(server.url())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until the condition holds: answers arrive from other threads. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun startAuth(): AuthActivity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    fun topFragment(activity: Activity): Fragment? =
        (activity as FragmentActivity).supportFragmentManager.fragments.lastOrNull()

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The activity the given one asked for, created and resumed. */
    fun <T : Activity> next(activity: Activity, type: Class<T>): T {
        val intent = shadowOf(activity).nextStartedActivity
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Signs in as the app does after a login and a PIN (the token and its expiry), then opens MainActivity. */
    fun signedIn(user: String = "alex", password: String = "alex-pass"): MainActivity {
        val connection = URL(server.url() + "token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.write("grant_type=password&username=$user&password=$password".toByteArray())
        val token = Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]
        PrefsUtils().putString("token_key", token)
        PrefsUtils().putLong("token_key_expires", System.currentTimeMillis() + 86400000L)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }
}

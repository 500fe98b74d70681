/*
 * Tests the server-choice dialog on the sign-in screen. openDialog resets the server lists and
 * preferences, opens the dialog and stores it, and every other helper reads from that stored
 * dialog. rows turns the list into names, with " *" on the selected one, so assertions compare
 * whole lists, and tapRow strips that marker to find a row. fillAndTest runs the dialog's server
 * test and waits for the progress dialog to close. loginReachesTheStub then signs in, and the test
 * treats reaching the PIN screen as proof that the selected server answered.
 */
package com.lantavex

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.presentation.fragments.PinCodeFragment
import com.lantavex.util.BASE_NAME_LIST
import com.lantavex.util.BASE_URL_LIST
import com.lantavex.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ServerTest : AppTest() {
    private lateinit var activity: AuthActivity
    private lateinit var dialog: Dialog

    /** A fresh install (only the built-in servers, the first selected, no token) with the server dialog open. */
    private fun openDialog() {
        // a fresh install: the built-in servers only, the first one selected
        while (BASE_NAME_LIST.size > 3) { BASE_NAME_LIST.removeAt(3); BASE_URL_LIST.removeAt(3) }
        // Clearing both saved lists stops the dialog from showing custom servers that an earlier
        // test stored in preferences.
        PrefsUtils().removeString("servers_name_list")
        PrefsUtils().removeString("servers_url_list")
        // The first built-in server is selected, which is why the first row carries the " *"
        // marker in the tests.
        PrefsUtils().selectedServer = 0
        activity = startAuth()
        click(activity, R.id.changeServiceBtn)
        // The click opened the server dialog, so it is the latest dialog Robolectric has recorded.
        dialog = ShadowDialog.getLatestDialog()
    }

    /** The listed servers' names, the selected one marked with " *". */
    private fun rows(): List<String> {
        val list = dialog.findViewById<RecyclerView>(R.id.server_recycler_view)
        // Without measure and layout the RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition would return null and the !! below would throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }.map {
            it.findViewById<TextView>(R.id.name_text).text.toString() +
                if (it.findViewById<View>(R.id.selected_image).visibility == View.VISIBLE) " *" else ""
        }
    }

    private fun tapRow(name: String) {
        val list = dialog.findViewById<RecyclerView>(R.id.server_recycler_view)
        // rows() lays the list out again first. An unknown name gives index -1, no holder and a
        // failing !!.
        list.findViewHolderForAdapterPosition(rows().map { it.removeSuffix(" *") }.indexOf(name))!!.itemView.performClick()
    }

    /** Types the name and URL, tests the server and waits for its answer. */
    private fun fillAndTest(name: String, url: String) {
        dialog.findViewById<EditText>(R.id.server_name_input).setText(name)
        dialog.findViewById<EditText>(R.id.server_url_input).setText(url)
        dialog.findViewById<View>(R.id.test_btn).performClick()
        // The activity's progress dialog closing is the only sign here that the server answered
        // the test.
        waitFor("the test's answer") { !activity.progressDialog.isShowing }
    }

    private fun loginReachesTheStub() {
        // The dialog is closed first so that the sign-in fields and the login button are reached
        // on the activity itself.
        dialog.dismiss()
        activity.findViewById<TextInputEditText>(R.id.usernameEditText).setText("alex")
        activity.findViewById<TextInputEditText>(R.id.passwordEditText).setText("alex-pass")
        click(activity, R.id.loginBtn)
        waitFor("the PIN screen") { topFragment(activity) is PinCodeFragment }
    }

    @Test
    fun addTestSaveAndSelectAServerThenLoginReachesIt() {
        openDialog()
        // Only the three built-in servers are listed, and the first is marked because
        // selectedServer is 0.
        assertEquals(listOf("Server US *", "Server UK", "Server APAC"), rows())

        dialog.findViewById<View>(R.id.add_server_image).performClick()
        fillAndTest("Stub", server.url())
        dialog.findViewById<View>(R.id.update_btn).performClick()
        // The saved server is appended after the built-in ones, and the selection stays unchanged.
        assertEquals(listOf("Server US *", "Server UK", "Server APAC", "Stub"), rows())
        // Only the added server is stored in preferences; the built-in ones are not.
        assertEquals(listOf(server.url()), PrefsUtils().getList("servers_url_list"))

        tapRow("Stub")
        assertEquals(listOf("Server US", "Server UK", "Server APAC", "Stub *"), rows())
        loginReachesTheStub()
    }

    @Test
    fun editingASavedServerRewritesItAndAServerThatDoesNotAnswerIsRefused() {
        openDialog()
        dialog.findViewById<View>(R.id.add_server_image).performClick()
        fillAndTest("Down", "http://localhost:9/api/")
        // A server that fails the test shows the network error title and leaves Save disabled, so
        // it cannot be stored.
        assertEquals(activity.getString(R.string.error_network_security), activity.findViewById<TextView>(R.id.error_title_text).text)
        assertFalse(dialog.findViewById<View>(R.id.update_btn).isEnabled)

        fillAndTest("Stub", server.url())
        dialog.findViewById<View>(R.id.update_btn).performClick()
        tapRow("Stub")
        fillAndTest("Stub 2", server.url().replace("localhost", "127.0.0.1"))
        dialog.findViewById<View>(R.id.update_btn).performClick()
        assertEquals(listOf("Server US", "Server UK", "Server APAC", "Stub 2 *"), rows())
        // The edit replaced the saved entry rather than adding a second one: one name remains.
        assertEquals(listOf("Stub 2"), PrefsUtils().getList("servers_name_list"))
        assertEquals(listOf(server.url().replace("localhost", "127.0.0.1")), PrefsUtils().getList("servers_url_list"))
        loginReachesTheStub()
    }
}

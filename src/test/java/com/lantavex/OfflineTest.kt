/*
 * Checks the app's offline mode against a stub server that is stopped and restarted. Issues synced
 * into the local database are listed and filtered offline. Edits and new issues are queued as
 * OfflineChange rows, and once online the offline changes dialog syncs, deletes or keeps them. The
 * helpers drive the UI and then wait for the progress dialog to close, since loads and saves show
 * it. Two smaller tests check network callback registration across recreation and the UTC form of
 * a picked date.
 */
package com.lantavex

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lantavex.base.BaseActivity
import com.lantavex.dialogs.FilterBottomSheetDialog
import com.lantavex.dialogs.OfflineChangesDialog
import com.lantavex.models.database.OfflineChange
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.presentation.fragments.IssuesFragment
import com.lantavex.stubserver.StubServer
import com.lantavex.util.DateUtils
import com.lantavex.util.PrefsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL
import java.util.GregorianCalendar
import java.util.TimeZone

class OfflineTest : SyncBase() {

    /**
     * Project whose queued changes changes() reads.
     */
    private val project = "prj-harbor-point"
    /**
     * Seeded issue edited offline in the first test and checked on the server after the sync.
     */
    private val waterLeak = "c7a1e0d2-5b8f-4e61-9a3d-000000000101"

    /** The server is started again (fresh seed) and knows the user again: a new token is stored. */
    private fun restartServer() {
        // A new server knows only its seed, so a fresh token is fetched and stored; the regex
        // takes the access_token value from the JSON answer.
        server = StubServer.start(80, "/api/")
        val connection = URL(server.url() + "token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.write("grant_type=password&username=alex&password=alex-pass".toByteArray())
        PrefsUtils().putString("token_key", Regex("\"access_token\"\\s*:\\s*\"([^\"]+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1])
    }

    private fun issueNames(activity: MainActivity) =
        rows(activity.findViewById(R.id.issuesRecyclerView)).map { it.findViewById<TextView>(R.id.issue_name_text).text.toString() }

    /**
     * The progress dialog shows while the app loads or saves, so its being hidden marks the app at
     * rest.
     */
    private fun idle(activity: MainActivity) = !(activity as BaseActivity).progressDialog.isShowing

    private fun filter(activity: MainActivity, name: String) {
        click(activity, R.id.filter_image)
        val dialog = ShadowDialog.getLatestDialog() as FilterBottomSheetDialog
        tap(row(dialog.findViewById(R.id.filter_recyclerview)!!, name))
        waitFor("the issues $name") { idle(activity) }
    }

    private fun field(activity: MainActivity, name: String): View =
        rows(activity.findViewById(R.id.recyclerView)).first { it.findViewById<TextView>(R.id.name_text)?.text == name }

    private fun openIssue(activity: MainActivity, name: String) {
        tap(row(activity.findViewById(R.id.issuesRecyclerView), name))
        waitFor("the form of $name") { topFragment(activity) is IssueProfileNewFragment && idle(activity) }
    }

    /** Saves the form and waits for the issues list with the saved issue on it. */
    private fun save(activity: MainActivity, name: String) {
        click(activity, R.id.save_btn)
        // All three must hold: the list is back, idle, and reloaded with the saved issue.
        waitFor("the saved $name") { topFragment(activity) is IssuesFragment && idle(activity) && name in issueNames(activity) }
    }

    private fun newIssue(activity: MainActivity, name: String) {
        click(activity, R.id.toolbar_right_menu_image)
        waitFor("an empty form") { topFragment(activity) is IssueProfileNewFragment && idle(activity) }
        field(activity, "Name").findViewById<EditText>(R.id.value_text).setText(name)
        // A priority is selected because the form does not save without one.
        field(activity, "Priority").findViewById<Spinner>(R.id.value_spinner).setSelection(3)
        save(activity, name)
    }

    private fun changesDialog(activity: MainActivity): OfflineChangesDialog {
        click(activity, R.id.offline_layout)
        waitFor("the offline changes") { ShadowDialog.getLatestDialog() is OfflineChangesDialog }
        return ShadowDialog.getLatestDialog() as OfflineChangesDialog
    }

    private fun changes() = database { changeDao().getProjectChanges(project) }

    @Test
    fun offlineTheAppServesTheDatabaseQueuesChangesAndSyncsThemLater() {
        val activity = signedIn()
        openProject(activity)
        // Fills the database first, so there is something to serve once offline.
        syncEverything(openSyncDialog(activity)).dismiss()
        // online, the stored issues are not listed again beside the server's
        click(activity, R.id.issues)
        waitFor("the issues") { idle(activity) && issueNames(activity).size >= 50 }
        // Exactly 50 online shows the stored issues are not listed beside the server's page.
        assertEquals(50, issueNames(activity).size)

        // offline: the app says so and lists what was synced
        server.stop()
        click(activity, R.id.menu_port_layout)
        click(activity, R.id.workspaces_text)
        waitFor("the offline notice") { activity.findViewById<View>(R.id.offline_text).visibility == View.VISIBLE }
        openProject(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline_text).visibility)
        click(activity, R.id.issues)
        waitFor("the stored issues") { idle(activity) && issueNames(activity).size == 50 }
        scrollToEnd(activity.findViewById(R.id.issuesRecyclerView))
        // The stored list also pages: 50 first, then 11 more at the end, 61 in all.
        waitFor("the next stored page") { idle(activity) && issueNames(activity).size == 61 }
        filter(activity, "Opened expired")
        assertEquals(listOf("Graffiti on garage wall"), issueNames(activity))
        filter(activity, "Opened expired (Assigned to me)")
        // Compared as a set because only membership is checked, not order.
        assertEquals(setOf("Water leak in pump room", "Graffiti on garage wall"), issueNames(activity).toSet())

        // an edit (name and a location from the stored ones) and new issues are queued
        openIssue(activity, "Water leak in pump room")
        field(activity, "Name").findViewById<EditText>(R.id.value_text).setText("Water leak at valve V-2")
        tap(field(activity, "Location").findViewById(R.id.search_image))
        waitFor("the stored locations") { (topFragment(activity) as IssueProfileNewFragment).popupWindow.isShowing }
        // Roof Deck comes from the locations stored offline.
        tap(row((topFragment(activity) as IssueProfileNewFragment).popupWindow.contentView.findViewById(R.id.recycler_view), "Roof Deck"))
        save(activity, "Water leak at valve V-2")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline_changes_view).visibility)
        filter(activity, "All")
        newIssue(activity, "Broken window in stairwell")
        // Editing the new issue before any sync queues a second change with the same name.
        openIssue(activity, "Broken window in stairwell")
        field(activity, "Description").findViewById<EditText>(R.id.value_text).setText("Glass cracked on level 3")
        save(activity, "Broken window in stairwell")
        newIssue(activity, "Loose handrail")
        // Four changes: the edit, the creation, its later edit and the second creation.
        assertEquals(4, changes().size)

        // online again: the dialog lists the changes; sync one (the new issue), delete one, sync all
        restartServer()
        click(activity, R.id.dashboard)
        // The dashboard reload reaches the restarted server and hides the offline notice.
        waitFor("the online notice") { activity.findViewById<View>(R.id.offline_text).visibility == View.GONE }
        var dialog = changesDialog(activity)
        var list = dialog.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertEquals(listOf("Water leak at valve V-2", "Broken window in stairwell", "Broken window in stairwell", "Loose handrail"),
            rows(list).map { it.findViewById<TextView>(R.id.title_text).text.toString() })
        // Row 1 is the creation of "Broken window in stairwell"; syncing it alone must create it
        // on the server and shrink the queue from 4 to 3.
        tap(rows(list)[1].findViewById(R.id.sync_image))
        waitFor("the new issue on the server") { server.issueIdByName("Broken window in stairwell") != null && changes().size == 3 }
        val created = server.issueIdByName("Broken window in stairwell")!!
        // The server gives the new issue its own id, and the queued edit must be moved to that id
        // so it later updates the right issue.
        waitFor("the queued edit moved to the server's id") { changes().any { it.tempId == created } }
        assertNotNull(database { issueDao().getIssue(created) })
        // Deleting drops Loose handrail from the queue without sending it, so the server never
        // gets it.
        tap(row(list, "Loose handrail").findViewById(R.id.delete_image))
        assertEquals(listOf("Water leak at valve V-2", "Broken window in stairwell"), changes().map { it.name })
        tap(dialog.findViewById(R.id.cancel_text)!!)

        // Reopened after cancel, the dialog must still hold the 2 changes left.
        dialog = changesDialog(activity)
        list = dialog.findViewById(R.id.recycler_view)!!
        assertEquals(2, rows(list).size)
        tap(dialog.findViewById(R.id.send_text)!!)
        waitFor("every change synced") { changes().isEmpty() && idle(activity) }
        val edited = server.issueJson(waterLeak)!!
        // The issue JSON is the failure message, so a failed check shows what the server stored.
        assertTrue(edited, edited.contains("\"Name\":\"Water leak at valve V-2\"") && edited.contains("Roof Deck"))
        assertTrue(server.issueJson(created)!!.contains("Glass cracked on level 3"))
        assertNull(server.issueIdByName("Loose handrail"))
        waitFor("the offline changes notice to go") { activity.findViewById<View>(R.id.offline_changes_view).visibility == View.GONE }
    }

    @Test
    fun changesTheServerDoesNotAnswerStayQueued() {
        // Headers stored with each queued change, including the select header.
        val header = mapOf("clientname" to "Northwind Facilities", "projectId" to project, "select" to "{\"Name\"}")
        fun change(id: String, name: String) = OfflineChange(tempId = id, projectId = project, headerMap = header, time = 0, name = name,
            type = "Issue", issueJson = JsonObject().apply { addProperty("Name", name) }, offlineImages = arrayListOf())
        // Two changes go straight into the database before sign-in: an edit of the seeded issue
        // and a creation under a temporary id.
        database { changeDao().insertAll(change(waterLeak, "Water leak at valve V-2"), change("1700000000000", "Broken window in stairwell")) }
        val activity = signedIn()
        openProject(activity)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline_changes_view).visibility)

        // the connection drops before the app notices: the edit and the new issue get no answer
        server.stop()
        tap(changesDialog(activity).findViewById(R.id.send_text)!!)
        waitFor("the sync to end") { idle(activity) }
        // With no answer from the server, both stay queued in their order.
        assertEquals(listOf("Water leak at valve V-2", "Broken window in stairwell"), changes().map { it.name })
        // nothing was synced: the changes are still offered
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.offline_changes_view).visibility)
    }

    @Test
    fun aRecreatedScreenWatchesTheNetworkOnce() {
        signedIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun callbacks() = shadowOf(controller.get().getSystemService(ConnectivityManager::class.java)).networkCallbacks.size
        val count = callbacks()
        controller.recreate()
        // Recreating must not add a network callback on top of the old activity's, so the count
        // stays the same.
        assertEquals(count, callbacks())
    }

    @Test
    fun aPickedDateIsSentAsTheSameInstantInUtc() {
        // the date picker gives noon on the device
        val zone = TimeZone.getDefault()
        // At GMT+05:00, noon local on 15 March 2021 (month 2, counted from 0) is 12:00 − 5 h =
        // 07:00 UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        try {
            assertEquals("2021-03-15T07:00:00Z", DateUtils.dateToIso(GregorianCalendar(2021, 2, 15, 12, 0).time))
        } finally {
            // Restores the zone so later tests run in the default one.
            TimeZone.setDefault(zone)
        }
    }
}

/*
 * Helpers in SyncBase drive the sync dialog of a signed-in main screen, and SyncTest uses them on
 * the phone and tablet layouts. A test signs in, picks the workspace and project with openProject,
 * then opens the dialog. sync taps Sync and polls until each row named in syncedCounts shows its
 * count and the Sync button is enabled again. rows and row find rows by their visible text after
 * laying the list out tall enough to hold them all. database runs Room calls on a second thread
 * and joins it, so the test reads stored data in order.
 */
package com.lantavex

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.database.AppDatabase
import com.lantavex.dialogs.SyncBottomSheetDialog
import com.lantavex.dialogs.SyncDialog
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.util.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** The helpers of the sync and offline tests: lists, taps, the project, the sync dialog. */
abstract class SyncBase : AppTest() {

    /** Lays a list out tall enough for every row and returns its rows (no change animation: each row once). */
    fun rows(list: RecyclerView): List<View> {
        list.itemAnimator = null
        // An exact height of 200000 px lets the RecyclerView lay out rows beyond one screen as
        // children, so getChildAt reaches them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 200000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The tree is walked depth-first. Only each TextView's own visibility is checked, not its
     * parents'.
     */
    fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else listOf()
        else -> listOf()
    }

    /**
     * first throws NoSuchElementException when no laid-out row shows the text.
     */
    fun row(list: RecyclerView, text: String): View = rows(list).first { text in texts(it) }

    /** Taps a view as a user can: only when it is enabled. */
    fun tap(view: View) {
        // The assertion fails the test on a disabled view instead of clicking it anyway.
        assertTrue("$view is enabled", view.isEnabled)
        view.performClick()
        // Running the tasks queued on the main looper makes the click's effects visible before the
        // next step.
        ShadowLooper.idleMainLooper()
    }

    /** Picks Northwind Facilities and Harbor Point Tower on their lists and waits for the dashboard's data. */
    fun openProject(activity: MainActivity) {
        // The workspace is picked before the project, because the projects list is only expected
        // after a workspace is chosen.
        for ((id, name) in listOf(R.id.workspaces_recyclerview to "Northwind Facilities", R.id.projectsRecyclerView to "Harbor Point Tower")) {
            // The ?.let … == true form treats a list that is not yet in the layout (null) as not
            // ready, instead of throwing.
            waitFor(name) { activity.findViewById<RecyclerView>(id)?.let { rows(it).any { row -> name in texts(row) } } == true }
            tap(row(activity.findViewById(id), name))
        }
        waitFor("the dashboard") {
            // The issues progress bar being GONE marks the dashboard's data as loaded.
            topFragment(activity) is DashboardFragment && activity.findViewById<View>(R.id.issues_progressbar).visibility == View.GONE
        }
    }

    /** Runs a database call off the main thread, as Room wants. */
    fun <T> database(call: AppDatabase.() -> T): T {
        var result: T? = null
        // join() blocks until the query ends, so result is set before it is read. The unchecked
        // cast also lets a nullable T return null.
        thread { result = AppDatabase.invoke().call() }.join()
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    fun scrollToEnd(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1000)
        // The RecyclerView stops scrolling at its last row, so a million pixels reaches the end of
        // any list shorter than that.
        list.scrollBy(0, 1_000_000)
        ShadowLooper.idleMainLooper()
    }

    /** The phone's sync dialog: menu, then sync. */
    fun openSyncDialog(activity: MainActivity): Dialog {
        // menu_port_layout is the phone's menu button; sync_text exists only once the menu is
        // shown.
        click(activity, R.id.menu_port_layout)
        waitFor("the menu") { activity.findViewById<View>(R.id.sync_text) != null }
        click(activity, R.id.sync_text)
        return ShadowDialog.getLatestDialog()
    }

    /**
     * These are the expected "synced/total" counts for a full sync. Floors, Assessments and
     * Documents are not checked here.
     */
    val syncedCounts = mapOf("Components" to "65/65", "Spaces" to "5/5", "Users" to "3/3", "Locations" to "4/4", "Issues" to "61/61")

    /** Taps Sync and waits until every checked row is done. */
    fun sync(dialog: Dialog): Dialog {
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        tap(dialog.findViewById(R.id.sync_text))
        waitFor("the synced counts") {
            // The test also waits for the Sync button, so the run must have ended, not just
            // reached the counts.
            syncedCounts.all { (name, count) -> row(list, name).findViewById<TextView>(R.id.count_text).text == count }
                && dialog.findViewById<View>(R.id.sync_text).isEnabled
        }
        return dialog
    }

    /** Checks Components too (it starts unchecked) and syncs. */
    fun syncEverything(dialog: Dialog): Dialog {
        // Tapping a row toggles it, so one tap checks the initially unchecked Components row; a
        // second tap would clear it.
        tap(row(dialog.findViewById(R.id.recycler_view), "Components"))
        return sync(dialog)
    }
}

class SyncTest : SyncBase() {

    @Test
    fun syncStoresTheCheckedRowsWithCountsAndRecordsTheLastUpdate() {
        val activity = signedIn()
        openProject(activity)
        val dialog = openSyncDialog(activity)
        // The phone layout opens the bottom-sheet form; the tablet test below gets a SyncDialog.
        assertTrue(dialog is SyncBottomSheetDialog)
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("Floors", "Components", "Spaces", "Assessments", "Users", "Locations", "Issues", "Documents"),
            rows(list).map { it.findViewById<TextView>(R.id.title_text).text.toString() })

        // Components starts unchecked: switched on; Floors switched off and Spaces off and on again
        assertFalse(row(list, "Components").findViewById<RadioButton>(R.id.radio_btn).isChecked)
        tap(row(list, "Components"))
        tap(row(list, "Floors"))
        tap(row(list, "Spaces"))
        assertFalse(row(list, "Spaces").findViewById<RadioButton>(R.id.radio_btn).isChecked)
        tap(row(list, "Spaces"))
        // Floors was switched off. Spaces, tapped twice, ends up checked again, like every other
        // row.
        assertEquals(listOf(false, true, true, true, true, true, true, true),
            rows(list).map { it.findViewById<RadioButton>(R.id.radio_btn).isChecked })

        sync(dialog)
        // This is the text a row shows for timestamp 0, the last-update time before any sync. Each
        // synced row must differ from it.
        val never = activity.getString(R.string.last_update, DateUtils.timestampToString(0))
        for (name in syncedCounts.keys) {
            val synced = row(list, name)
            assertEquals(View.VISIBLE, synced.findViewById<View>(R.id.done_image).visibility)
            assertEquals(View.GONE, synced.findViewById<View>(R.id.progress_bar).visibility)
            assertNotEquals(never, synced.findViewById<TextView>(R.id.last_update_text).text.toString())
        }
        // The unchecked Floors row shows 0/0 after the run.
        assertEquals("0/0", row(list, "Floors").findViewById<TextView>(R.id.count_text).text)
        // The stored issue and user counts match the 61 and 3 the dialog reported.
        assertEquals(61, database { issueDao().getIssues("prj-harbor-point").size })
        assertEquals(3, database { userDao().getUsers("Northwind Facilities").size })

        // the last update is stored: a new start shows it again
        val users = row(list, "Users").findViewById<TextView>(R.id.last_update_text).text
        dialog.dismiss()
        // A second signed-in activity has to read the last update from storage, since nothing is
        // synced again before the dialog opens.
        val next = signedIn()
        // Waiting for the workspaces list to fill gives the activity time to load before the menu
        // is used.
        waitFor("the workspaces") { next.findViewById<RecyclerView>(R.id.workspaces_recyclerview)?.adapter?.itemCount ?: 0 > 0 }
        val stored = openSyncDialog(next).findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(users, row(stored, "Users").findViewById<TextView>(R.id.last_update_text).text)
        // The count is stored as well as the time: Users still shows 3/3.
        assertEquals("3/3", row(stored, "Users").findViewById<TextView>(R.id.count_text).text)
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun onATabletThePopupsSyncDialogSyncsAndRowsWithoutAnAnswerStopLoading() {
        val activity = signedIn()
        openProject(activity)
        // On the tablet the menu button opens a popup window, and Sync is tapped inside its
        // content view.
        click(activity, R.id.menu_layout)
        tap(activity.popupWindow.contentView.findViewById(R.id.sync_text))
        val dialog = syncEverything(ShadowDialog.getLatestDialog() as SyncDialog)

        // After the stop, the next sync's requests get no answer from the server.
        server.stop()
        tap(dialog.findViewById(R.id.sync_text))
        // The view model's sync list is polled directly, so a row stuck loading would fail this
        // wait.
        waitFor("every row to stop loading") { activity.viewModel.syncList.none { it.isLoading } }
        val list = dialog.findViewById<RecyclerView>(R.id.recycler_view)
        // The failed run reports 0 of the 61 issues, which shows the dialog redrew after the
        // errors.
        waitFor("the dialog to show none synced") { row(list, "Issues").findViewById<TextView>(R.id.count_text).text == "0/61" }
        assertTrue(dialog.findViewById<View>(R.id.sync_text).isEnabled)
        // Sync is usable again and no row keeps a spinner after requests went unanswered.
        assertTrue(rows(list).all { it.findViewById<View>(R.id.progress_bar).visibility == View.GONE })
    }
}

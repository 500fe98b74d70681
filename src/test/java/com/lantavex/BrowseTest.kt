/*
 * Robolectric tests that walk the main screens as a user does, against the stub server's seeded
 * workspaces, projects and issues. BrowseBase supplies the reading and tapping: frame lets 20 ms
 * of the main looper run so RecyclerViews lay out, row scrolls a position into view and returns
 * its item view, texts flattens a view's TextViews in child order, rows joins each row's texts
 * with "|", and tap clicks the first row holding an exact text. The navigation helpers build on
 * each other: dashboard picks a workspace and a project, and issues goes on to the issues screen,
 * each step awaited with waitFor on list counts. filtered and filterNames hold what each filter of
 * the sheet must show.
 */
package com.lantavex

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.presentation.fragments.IssuesFragment
import com.lantavex.presentation.fragments.MenuFragment
import com.lantavex.presentation.fragments.ProjectsFragment
import com.lantavex.presentation.fragments.ViewerFragment
import com.lantavex.presentation.fragments.WorkspaceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Walks the screens as a user does: rows are read and tapped as laid out. */
abstract class BrowseBase : AppTest() {

    /** Lets frames run so lists lay out. */
    fun frame() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    fun list(a: Activity, id: Int): RecyclerView = a.findViewById(id)

    /**
     * Gives -1 when the list or its adapter is missing, so a waitFor on an exact count keeps
     * polling until the fragment has built its list.
     */
    fun count(a: Activity, id: Int) = a.findViewById<RecyclerView?>(id)?.adapter?.itemCount ?: -1

    /** The row at pos, scrolled into view. */
    fun row(rv: RecyclerView, pos: Int): View {
        // scrollToPosition only asks for the scroll; the frame after it runs the layout that
        // creates the view holder.
        rv.scrollToPosition(pos)
        frame()
        // a list that changed during the frame is laid out again on the next one
        return (rv.findViewHolderForAdapterPosition(pos) ?: frame().let { rv.findViewHolderForAdapterPosition(pos)!! }).itemView
    }

    /**
     * Depth-first in child order, so a row's strings come out in layout order; an EditText counts
     * as a TextView, and any view that is neither adds nothing.
     */
    fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    /**
     * One string per adapter position, e.g. "B" for a letter header and the workspace's name for
     * the row under it; each row is scrolled to in turn, so even long lists are read whole.
     */
    fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { texts(row(rv, it)).joinToString("|") }

    fun tap(rv: RecyclerView, text: String) {
        // Matches one TextView's whole text, not a part of it; first throws when no row holds the
        // text. The row is fetched again before the click, since reading later rows may have
        // scrolled it out of view.
        val pos = (0 until rv.adapter!!.itemCount).first { texts(row(rv, it)).contains(text) }
        row(rv, pos).performClick()
        frame()
    }

    /** The top bar's title: the issues screen shows its filter there once the filtered list has come. */
    fun title(a: Activity) = a.findViewById<TextView>(R.id.title_text).text.toString()

    /**
     * Only sets the text; each test then waits for the list to change.
     */
    fun search(a: Activity, text: String) = a.findViewById<EditText>(R.id.search_input).setText(text)

    fun scrollToEnd(rv: RecyclerView) {
        // One scroll far past any list's length reaches its end, which is what asks for the next
        // page.
        rv.scrollBy(0, 1_000_000)
        frame()
    }

    /** The issue names listed; null while the list changes under the reading. */
    fun names(a: Activity) = runCatching { rows(list(a, R.id.issuesRecyclerView)).map { it.split("|")[1] }.toSet() }.getOrNull()

    fun dashboard(a: MainActivity) {
        // Six rows: three letter headers and three workspaces, as the first test's rows show.
        waitFor("workspaces") { count(a, R.id.workspaces_recyclerview) == 6 }
        tap(list(a, R.id.workspaces_recyclerview), "Northwind Facilities")
        // Fifty is one full page of projects.
        waitFor("projects") { count(a, R.id.projectsRecyclerView) == 50 }
        tap(list(a, R.id.projectsRecyclerView), "Harbor Point Tower")
        waitFor("the dashboard") { topFragment(a) is DashboardFragment }
    }

    fun issues(a: MainActivity) {
        dashboard(a)
        click(a, R.id.issues)
        // Waits on the page count and on the view model's loading flag both, so the next step
        // starts with no issue request under way.
        waitFor("the issues") { count(a, R.id.issuesRecyclerView) == 50 && !a.viewModel.isIssuesLoading }
    }

    val leak = "Water leak in pump room"
    val graffiti = "Graffiti on garage wall"
    /** Filters 1-5 for alex in Harbor Point Tower (the 55 routine checks are jordan's, with no due date). */
    val filtered = listOf(
        setOf(leak, "Replace AHU filters", "Elevator annual inspection"), setOf(leak),
        setOf(leak, "Flickering lights in lobby", graffiti), setOf(leak, graffiti), setOf(leak, graffiti))
    /**
     * Index 0 is the unfiltered list; filterNames[i] pairs with filtered[i - 1], as the filter
     * loop reads them.
     */
    val filterNames = listOf("All", "Created by me", "Opened expired (created by me)", "Assigned to me", "Opened expired",
        "Opened expired (Assigned to me)")
}

/** Jobs 5-8, 14 (but log out) and 17 on a phone screen; TabletTest holds the tablet's own paths. */
class BrowseTest : BrowseBase() {

    @Test
    fun workspacesAreSortedUnderLettersWithAnIndexAndSearchAndOpenTheirProjects() {
        val a = signedIn()
        waitFor("workspaces") { count(a, R.id.workspaces_recyclerview) == 6 }
        val rv = list(a, R.id.workspaces_recyclerview)
        // Letter headers are rows of their own, each placed before the workspaces it groups.
        assertEquals(listOf("B", "Bayside Campus", "M", "Meridian Towers", "N", "Northwind Facilities"), rows(rv))

        val index = list(a, R.id.indexer_recyclerview)
        assertEquals(View.VISIBLE, index.visibility)
        // The index holds one entry per letter header.
        assertEquals(listOf("B", "M", "N"), rows(index))
        rv.layoutParams.height = 40 // one row high, so a letter has somewhere to scroll
        rv.requestLayout()
        rv.scrollToPosition(0)
        frame()
        tap(index, "N")
        // Tapping "N" brings its header to the top: B is row 0, the B workspace 1, M 2, the M
        // workspace 3, so N is row 4.
        assertEquals(4, (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        search(a, "mer")
        // A lowercase "mer" still finds the workspace, and its letter header stays with it: two
        // rows.
        waitFor("the search") { count(a, R.id.workspaces_recyclerview) == 2 }
        assertEquals(listOf("M", "Meridian Towers"), rows(rv))
        search(a, "")
        waitFor("the whole list") { count(a, R.id.workspaces_recyclerview) == 6 }

        tap(rv, "Northwind Facilities")
        assertTrue(topFragment(a) is ProjectsFragment)
        // The tap stores the chosen workspace in the activity's view model before its projects
        // load.
        assertEquals("Northwind Facilities", a.viewModel.selectedWorkspaceItem?.name)
        waitFor("the projects") { count(a, R.id.projectsRecyclerView) == 50 }
    }

    @Test
    fun projectsComeFiftyAPageWithSearchAndOpenTheDashboard() {
        val a = signedIn()
        waitFor("workspaces") { count(a, R.id.workspaces_recyclerview) == 6 }
        tap(list(a, R.id.workspaces_recyclerview), "Northwind Facilities")
        waitFor("the first page") { count(a, R.id.projectsRecyclerView) == 50 }
        val rv = list(a, R.id.projectsRecyclerView)
        // The first project row's four texts, read in layout order.
        assertEquals("Harbor Point Tower|Portland, Oregon|Northwind Facility Services|Harbor Point Holdings", texts(row(rv, 0)).joinToString("|"))

        scrollToEnd(rv)
        // 57 = the first page of 50 plus 7 more on the second.
        waitFor("the second page") { count(a, R.id.projectsRecyclerView) == 57 }

        search(a, "harbor")
        waitFor("the search") { count(a, R.id.projectsRecyclerView) == 1 }
        tap(rv, "Harbor Point Tower")
        waitFor("the dashboard") { topFragment(a) is DashboardFragment }
        // The top bar takes the chosen project's name.
        assertEquals("Harbor Point Tower", title(a))
    }

    @Test
    fun dashboardShowsRecentIssuesTypesAndComponentsAndOpensAnIssue() {
        val a = signedIn()
        dashboard(a)
        waitFor("the three lists") {
            count(a, R.id.issuesRecyclerView) > 0 && count(a, R.id.types_list) > 0 && count(a, R.id.components_list) > 0 &&
                a.viewModel.statuses.isNotEmpty()
        }
        val issues = list(a, R.id.issuesRecyclerView)
        // the statuses come on a request of their own: rows bound before them are coloured when bound again
        issues.adapter!!.notifyDataSetChanged()
        // A row's first text is "#" and the issue number before the name, so the row is matched by
        // its ending.
        val pos = (0 until issues.adapter!!.itemCount).first { texts(row(issues, it))[0].endsWith(" $leak") }
        val row = row(issues, pos)
        val shown = texts(row)
        assertTrue(shown[0], Regex("#\\d+ Water leak in pump room").matches(shown[0]))
        // The second line is the category, then a date written as four-digit year, three-letter
        // month and two-digit day.
        assertTrue(shown[1], Regex("Plumbing, \\d{4} \\w{3}, \\d{2}").matches(shown[1]))
        assertEquals(listOf("Open", "High"), shown.subList(2, 4))
        // The status text of an Open issue takes this colour, which needs the statuses loaded
        // before the rebind above.
        assertEquals(Color.parseColor("#FF9800"), row.findViewById<TextView>(R.id.status_text).currentTextColor)

        assertTrue(rows(list(a, R.id.types_list)).contains("Pump|Centrifugal water pump"))
        // A component row shows its name, then the localized word "type" before its type's name.
        assertEquals("Booster Pump P-1|" + a.getString(R.string.type) + " Pump", rows(list(a, R.id.components_list))[0])
        listOf(R.id.issues_progressbar, R.id.types_progressbar, R.id.components_progressbar).forEach {
            assertEquals(View.GONE, a.findViewById<View>(it).visibility)
        }

        var runs = 0 // an error dialog's callback runs once on OK
        (topFragment(a) as DashboardFragment).showErrorDialog(title = "Unexpected error", msg = "-") { runs++ }
        // The positive button is clicked and the looper idled, so the callback has run before the
        // count is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1, runs)

        row.performClick()
        waitFor("the issue") { topFragment(a) is IssueProfileNewFragment }
        assertEquals(leak, a.viewModel.selectedIssue?.name)
    }

    @Test
    fun issuesPageRefreshSearchOpenAndStartANewOne() {
        val a = signedIn()
        issues(a)
        assertTrue(topFragment(a) is IssuesFragment)
        val rv = list(a, R.id.issuesRecyclerView)
        scrollToEnd(rv)
        // 61 = the first page of 50 plus 11 on the second.
        waitFor("the second page") { count(a, R.id.issuesRecyclerView) == 61 }

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection lets the test start a refresh without a swipe gesture.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(a.findViewById(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh loads from the first page again, so the count drops back to 50.
        waitFor("the first page again") { count(a, R.id.issuesRecyclerView) == 50 }

        search(a, "pump room")
        waitFor("the search") { count(a, R.id.issuesRecyclerView) == 1 }
        tap(rv, leak)
        waitFor("the issue") { topFragment(a) is IssueProfileNewFragment }
        assertEquals(leak, a.viewModel.selectedIssue?.name)

        // Back leaves the issue for the list it was opened from.
        a.onBackPressed()
        waitFor("the issues") { topFragment(a) is IssuesFragment }
        click(a, R.id.toolbar_right_menu_image)
        waitFor("a new issue") { topFragment(a) is IssueProfileNewFragment }
        // The toolbar's right-hand image opens the form with no issue id, that is a new issue.
        assertNull(a.viewModel.selectedIssue?.id)
    }

    @Test
    fun aFilterOutlivesAnOpenedIssueAndARefresh() {
        val a = signedIn()
        issues(a)
        click(a, R.id.filter_image)
        // The fourth entry of the sheet ("Assigned to me"), whose issues are filtered[2].
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.filter_recyclerview), filterNames[3])
        waitFor("the filter") { names(a) == filtered[2] }
        tap(list(a, R.id.issuesRecyclerView), leak)
        waitFor("the issue") { topFragment(a) is IssueProfileNewFragment }
        a.onBackPressed()
        waitFor("the issues") { topFragment(a) is IssuesFragment && count(a, R.id.issuesRecyclerView) > 0 }
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(a.findViewById(R.id.swiperefresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waiting for the progress dialog to close makes sure the names below are read from the
        // refreshed list.
        waitFor("the refresh") { !a.progressDialog.isShowing && count(a, R.id.issuesRecyclerView) > 0 }
        assertEquals(filtered[2], names(a))
    }

    @Test
    fun eachFilterOfTheSheetShowsExactlyItsIssuesAndNoneWithoutAnAnswer() {
        val a = signedIn()
        issues(a)
        for (filter in 1..5) {
            click(a, R.id.filter_image)
            val sheet = ShadowDialog.getLatestDialog()
            tap(sheet.findViewById(R.id.filter_recyclerview), filterNames[filter])
            // Choosing an entry closes the sheet.
            assertTrue(!sheet.isShowing)
            // Title and names are both required: the title alone does not prove the filtered list
            // has been read.
            waitFor("filter $filter") { title(a) == filterNames[filter] && names(a) == filtered[filter - 1] }
        }
        click(a, R.id.filter_image)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.filter_recyclerview), "All")
        // "All" brings back the unfiltered first page of 50.
        waitFor("all again") { count(a, R.id.issuesRecyclerView) == 50 }
        assertEquals("All", title(a))

        server.stop() // a filter whose call gets no answer shows an empty list and hides the progress
        click(a, R.id.filter_image)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.filter_recyclerview), filterNames[1])
        // The wait needs the list empty and the progress dialog closed together.
        waitFor("the failed filter") { count(a, R.id.issuesRecyclerView) == 0 && !a.progressDialog.isShowing }
    }

    @Test
    fun menuShowsUserWorkspaceProjectAndGoesToSyncProjectsAndWorkspaces() {
        val a = signedIn()
        dashboard(a)
        click(a, R.id.menu_port_layout)
        assertTrue(topFragment(a) is MenuFragment)
        // The menu shows the signed-in user's initials and full name, and the workspace and
        // project chosen in dashboard.
        assertEquals("AM", a.findViewById<TextView>(R.id.initials_text).text.toString())
        assertEquals("Alex Morgan", a.findViewById<TextView>(R.id.name_text).text.toString())
        assertEquals("Northwind Facilities", a.findViewById<TextView>(R.id.workspace_name_text).text.toString())
        assertEquals("Harbor Point Tower", a.findViewById<TextView>(R.id.project_name_text).text.toString())

        click(a, R.id.sync_text)
        val sync = ShadowDialog.getLatestDialog()
        assertTrue(sync.isShowing)
        // The sync dialog opens with at least one entry in its list.
        assertTrue(sync.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount > 0)
        sync.dismiss()

        click(a, R.id.projects_text)
        // The menu's projects item goes back to the project list of the workspace already chosen.
        assertTrue(topFragment(a) is ProjectsFragment)
        tap(list(a, R.id.projectsRecyclerView), "Harbor Point Tower")
        waitFor("the dashboard") { topFragment(a) is DashboardFragment }
        click(a, R.id.menu_port_layout)
        // From the dashboard, the menu's workspaces item leads back to the workspace list, which
        // loads its six rows again.
        click(a, R.id.workspaces_text)
        assertTrue(topFragment(a) is WorkspaceFragment)
        waitFor("workspaces") { count(a, R.id.workspaces_recyclerview) == 6 }
    }

    @Test
    fun theSideBarsViewerItemOpensTheViewer() {
        val a = signedIn()
        dashboard(a)
        click(a, R.id.viewer)
        assertTrue(topFragment(a) is ViewerFragment)
        // The viewer takes the screen's title as well.
        assertEquals(a.getString(R.string.viewer), title(a))
    }
}

/*
 * Checks, in the sw600dp landscape configuration, that the issues side list filters the issue list
 * and opens a blank new issue. It also checks that the popup menu shows the signed-in user,
 * workspace and project and navigates to sync, projects and workspaces.
 */
package com.lantavex

import android.view.View
import android.widget.TextView
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.presentation.fragments.ProjectsFragment
import com.lantavex.presentation.fragments.WorkspaceFragment
import com.lantavex.presentation.fragments.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The tablet's own paths of jobs 8 and 14: the issues side list and the popup menu (sw600dp activity_main). */
@Config(qualifiers = "sw600dp-land")
class TabletTest : BrowseBase() {

    @Test
    fun theSideListFiltersTheIssuesAndStartsANewOne() {
        val a = signedIn()
        issues(a)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.issuesContainer).visibility)
        val side = list(a, R.id.issuesList)
        assertEquals(filterNames, rows(side))
        // Filters 1 to 5 are checked in turn. filtered holds their expected names at indexes 0 to
        // 4, hence filter - 1.
        for (filter in 1..5) {
            tap(side, filterNames[filter])
            waitFor("filter $filter") { title(a) == filterNames[filter] && names(a) == filtered[filter - 1] }
        }
        tap(side, "All")
        // Choosing All again brings back the 50 unfiltered issues.
        waitFor("all again") { count(a, R.id.issuesRecyclerView) == 50 }

        click(a, R.id.new_issue_image)
        waitFor("a new issue") { topFragment(a) is IssueProfileNewFragment }
        // A new issue has no id: a null selectedIssue or a null id both pass.
        assertNull(a.viewModel.selectedIssue?.id)
    }

    @Test
    fun thePopupMenuShowsUserWorkspaceProjectAndGoesToSyncProjectsAndWorkspaces() {
        val a = signedIn()
        dashboard(a)
        click(a, R.id.menu_layout)
        val popup = a.popupWindow
        assertTrue(popup.isShowing)
        val menu = popup.contentView
        assertEquals(listOf("AM", "Alex Morgan", "Northwind Facilities", "Harbor Point Tower"),
            listOf(R.id.initials_text, R.id.name_text, R.id.workspace_name_text, R.id.project_name_text)
                .map { menu.findViewById<TextView>(it).text.toString() })

        menu.findViewById<View>(R.id.sync_text).performClick()
        // Tapping a menu item closes the popup before the sync dialog appears.
        assertTrue(!popup.isShowing)
        val sync = ShadowDialog.getLatestDialog()
        assertTrue(sync.isShowing)
        sync.dismiss()

        // menu is the content view read earlier; the test expects the reopened popup to reuse it.
        click(a, R.id.menu_layout)
        menu.findViewById<View>(R.id.projects_text).performClick()
        waitFor("the projects") { topFragment(a) is ProjectsFragment }
        tap(list(a, R.id.projectsRecyclerView), "Harbor Point Tower")
        waitFor("the dashboard") { topFragment(a) is DashboardFragment }
        click(a, R.id.menu_layout)
        menu.findViewById<View>(R.id.workspaces_text).performClick()
        // The workspaces screen counts as loaded once its list holds 6 rows.
        waitFor("the workspaces") { topFragment(a) is WorkspaceFragment && count(a, R.id.workspaces_recyclerview) == 6 }
    }
}

/*
 * Drives the issue screen under Robolectric through its views, as a user would, then reads the
 * server's stored JSON to check what a save sent. The abstract base holds the shared steps.
 * openDashboard signs in and walks through workspace and project. openIssue goes on to the seeded
 * issue and waits until its form and its category's groups have loaded. The row, spinner, popup
 * and dialog helpers find views by scrolling each RecyclerView position into view and letting the
 * looper run. The tests edit fields, then save or cancel and compare the stored issue, and send
 * stands in for a second user writing to the server in between.
 */
package com.lantavex

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lantavex.presentation.activities.MainActivity
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.presentation.fragments.IssuesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Opens the seeded issue #1 the way a user does and works its form, popups and dialogs (IssueChatTest uses it too). */
abstract class IssueScreenTest : AppTest() {
    /**
     * Id of the issue the dashboard lists as "#1 Water leak in pump room"; stored() reads this
     * issue back from the server.
     */
    protected val issueId = "c7a1e0d2-5b8f-4e61-9a3d-000000000101"
    /**
     * Set by openDashboard, so every helper that reads the form or a list needs openDashboard or
     * openIssue called first.
     */
    protected lateinit var activity: MainActivity
    /**
     * The issue form's list; its rows are looked up by the text of their name view.
     */
    protected val form get() = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /** Runs the main looper with the clock moving, so the screen lays out, until the condition holds. */
    protected fun until(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) = waitFor(what, timeoutMs) {
        // Idling for 50 ms moves the clock, so delayed posts and layout passes run between checks;
        // the condition is tried once per step until waitFor's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    /** The row of the list whose text view [id] reads [text], scrolled into view. */
    protected fun row(list: RecyclerView, text: String, id: Int = R.id.name_text): View {
        // Visits positions in order and returns the first match, so with duplicate labels the
        // earliest row wins; an empty adapter goes straight to the AssertionError.
        for (i in 0 until list.adapter!!.itemCount) {
            // Only a position scrolled into view has a view holder, hence the scroll and the wait
            // for layout before looking.
            list.scrollToPosition(i)
            until("row $i") { !list.isLayoutRequested }
            val view = list.findViewHolderForAdapterPosition(i)?.itemView
            // A match means the view is non-null, since text() of a null view is null and text is
            // not.
            if (text(view, id) == text) return view!!
        }
        throw AssertionError("no row $text")
    }

    /** The text of [id] in a row, or of the row itself when it is the text view (chips). */
    protected fun text(view: View?, id: Int) = (view?.findViewById(id) ?: view as? TextView)?.text?.toString()

    /**
     * Reads every row's label in adapter order, scrolling through the whole list; a position still
     * without a holder after layout fails on the non-null assertion.
     */
    protected fun rows(list: RecyclerView, id: Int = R.id.name_text) = (0 until list.adapter!!.itemCount).map { i ->
        list.scrollToPosition(i)
        until("row $i") { !list.isLayoutRequested }
        text(list.findViewHolderForAdapterPosition(i)!!.itemView, id)
    }

    /**
     * Fails with row()'s AssertionError when no row is labelled [name].
     */
    protected fun value(name: String) = row(form, name).findViewById<TextView>(R.id.value_text).text.toString()

    protected fun spinner(name: String) = row(form, name).findViewById<Spinner>(R.id.value_spinner)

    /** What the row's spinner shows. */
    protected fun shown(name: String) = (spinner(name).selectedView as TextView).text.toString()

    /** Picks [item] in the row's spinner, as a tap in its drop-down does. */
    protected fun choose(name: String, item: String) = spinner(name).run {
        // Selects the index of the first adapter item equal to [item]; an item missing from the
        // adapter throws NoSuchElementException and leaves the selection as it was.
        setSelection((0 until adapter.count).first { adapter.getItem(it) == item })
    }

    /** Taps the row of the popup list or dialog list showing [text]. */
    protected fun pick(text: String, list: RecyclerView = popupList()) = row(list, text).performClick()

    protected fun popupList(): RecyclerView {
        // Read afresh on each check, since a popup opened later replaces the application's latest
        // one.
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow }
        until("the popup") { popup()?.isShowing == true }
        return popup().contentView.findViewById(R.id.recycler_view)
    }

    /** The dialog on screen that holds [id] (the progress dialog may come and go before it). */
    protected fun dialog(id: Int = R.id.select_btn): Dialog {
        // Both conditions must hold on the same latest dialog, which is then returned.
        until("the dialog") { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(id) != null } == true }
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Opens the row's picker through its search icon; depending on the row it is a popup or a
     * dialog.
     */
    protected fun search(row: String) = row(form, row).findViewById<View>(R.id.search_image).performClick()

    /**
     * Parses the server's current JSON for the seeded issue, so asserts see what saves actually
     * wrote.
     */
    protected fun stored(): JsonObject = JsonParser.parseString(server.issueJson(issueId)).asJsonObject

    protected fun list(id: Int): RecyclerView? = activity.findViewById(id)

    /** A request another user sends straight to the server; answers its status code. */
    protected fun send(user: String, method: String, path: String, body: String, headers: Map<String, String>): Int {
        // Gets a token first: setting doOutput makes HttpURLConnection send the form body as a
        // POST, and the password is the user name plus "-pass", e.g. sam-pass for sam.
        val login = URL(server.url() + "token").openConnection() as HttpURLConnection
        login.doOutput = true
        login.outputStream.write("grant_type=password&username=$user&password=$user-pass".toByteArray())
        val token = JsonParser.parseString(login.inputStream.reader().readText()).asJsonObject["access_token"].asString
        val request = URL(server.url() + path).openConnection() as HttpURLConnection
        request.requestMethod = method
        request.doOutput = true
        request.setRequestProperty("Authorization", "Bearer $token")
        // Caller headers are set after Authorization, so one with the same name would replace it.
        headers.forEach { (name, value) -> request.setRequestProperty(name, value) }
        request.outputStream.write(body.toByteArray())
        // Reading responseCode sends the request; only the status is returned and the body is not
        // read.
        return request.responseCode
    }

    /** Signs in and picks the workspace and the project, as a user does: the dashboard shows. */
    protected fun openDashboard() {
        activity = signedIn()
        // The elvis turns a missing list into a count of 0, so the wait goes on until the
        // workspaces list exists and has rows.
        until("workspaces") { list(R.id.workspaces_recyclerview)?.adapter?.itemCount ?: 0 > 0 }
        // Each click needs the previous list loaded, hence a wait after every step, ending when
        // the dashboard's recent issues have rows.
        row(list(R.id.workspaces_recyclerview)!!, "Northwind Facilities", R.id.workspaceName).performClick()
        until("projects") { list(R.id.projectsRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        row(list(R.id.projectsRecyclerView)!!, "Harbor Point Tower", R.id.projectName).performClick()
        until("recent issues") { list(R.id.issuesRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
    }

    /** Opens the seeded issue from the dashboard's recent issues, with its whole form. */
    protected fun openIssue(): IssueProfileNewFragment {
        openDashboard()
        row(list(R.id.issuesRecyclerView)!!, "#1 Water leak in pump room").performClick()
        // The fragment shows on a later looper pass, so the top fragment is polled rather than
        // checked right after the click.
        until("the issue") { topFragment(activity) is IssueProfileNewFragment }
        val fragment = topFragment(activity) as IssueProfileNewFragment
        // The Voice and Images groups show that the form's own groups are loaded; the category's
        // groups come later.
        until("the form") { fragment.viewModel.groupList.map { it.name }.containsAll(listOf("Voice", "Images")) }
        // the category row, once shown, brings its category's groups
        row(form, "Category")
        // "Water shut off" is among the category's groups, so its presence means they have
        // arrived.
        until("the category's groups") { fragment.viewModel.groupList.any { it.name == "Water shut off" } }
        return fragment
    }

}

class IssueProfileTest : IssueScreenTest() {
    @Test
    fun formShowsEachFieldTypeAndSaveStoresEveryEdit() {
        val fragment = openIssue()
        // text input, status, spinners, date, assignee chips, pickers, read-only text, number, switch, dropdown
        assertEquals("Water leak in pump room", value("Name"))
        // The status row is the one whose button reads "Change"; the status itself sits in its
        // value_text.
        assertEquals("Open", row(form, "Change", R.id.change_btn).findViewById<TextView>(R.id.value_text).text)
        assertEquals("High", shown("Priority"))
        assertEquals("Plumbing", shown("Category"))
        // binding the spinners keeps the issue's own category and priority
        assertEquals("cat-plumbing", fragment.issue!!.category!!.id)
        assertEquals("pr-high", fragment.issue!!.priority!!.id)
        // Assignees are chips in a nested list, read in display order.
        assertEquals(listOf("Alex Morgan", "Sam Rivera"), rows(row(form, "AssignedTo").findViewById(R.id.value_recyclerview)))
        assertEquals("Harbor Point Tower / Basement / B-01 Pump Room", value("Spaces"))
        assertEquals("North Wing", value("Location"))
        assertEquals("Booster Pump P-1", value("Asset"))
        assertEquals("HP-0101", value("Reference code"))
        assertEquals("Alex Morgan", value("CreatedBy"))
        assertEquals("350.5", value("Estimated cost"))
        // Starts checked, so the click below turns it off and the save stores 0.
        assertTrue(row(form, "Safety hazard").findViewById<CompoundButton>(R.id.value_switch).isChecked)
        assertEquals("Major", shown("Severity"))
        assertEquals("Valve", shown("Leak source"))

        row(form, "Name").findViewById<EditText>(R.id.value_text).setText("Water leak fixed")
        row(form, "Estimated cost").findViewById<EditText>(R.id.value_text).setText("420.75")
        choose("Priority", "Critical")
        choose("Severity", "Critical")
        row(form, "Safety hazard").findViewById<View>(R.id.value_switch).performClick()
        row(form, "Change", R.id.change_btn).findViewById<View>(R.id.change_btn).performClick()
        // Picks from the popup the Change button opened.
        pick("On Hold")
        search("Spaces"); pick("Harbor Point Tower / Level 1 / Lobby")
        search("Location"); pick("South Wing")
        search("DueDate")
        // CalendarView months count from 0, so 2027, 0, 15 is 15 January 2027, matched after the
        // save by the "2027-01-15" prefix.
        pickDay(dialog(), 2027, 0, 15)
        // components: a page of 50, the next page at the end of the list, then a search
        search("Asset")
        val components = dialog().findViewById<RecyclerView>(R.id.user_recyclerview)
        until("first page") { components.adapter!!.itemCount == 50 }
        // Scrolling to 40 and then 2000 pixels down reaches the end of the list, which loads the
        // next page.
        components.scrollToPosition(40)
        until("layout") { !components.isLayoutRequested }
        components.scrollBy(0, 2000)
        // Worked numbers: a first page of 50 plus a second page of 15 gives 65.
        until("second page") { components.adapter!!.itemCount == 65 }
        dialog().findViewById<SearchView>(R.id.search_input).setQuery("Elevator", true)
        // The query "Elevator" narrows the list to the one component.
        until("search") { components.adapter!!.itemCount == 1 }
        pick("Elevator E-1", components)
        dialog().findViewById<Button>(R.id.select_btn).performClick()
        // assignees: add one in the dialog, remove one by its chip
        search("AssignedTo")
        // Adds Jordan Lee to the current two; the chip tap then removes Alex Morgan, leaving Sam
        // Rivera and Jordan Lee, the order asserted after the save.
        pick("Jordan Lee", dialog().findViewById(R.id.user_recyclerview))
        dialog().findViewById<Button>(R.id.select_btn).performClick()
        pick("Alex Morgan", row(form, "AssignedTo").findViewById(R.id.value_recyclerview))
        // category: its groups replace the previous category's, once
        choose("Category", "Electrical")
        until("Electrical rows") { rows(form).contains("Circuit") }
        // A single "Electrical" row means the groups were swapped once, not added twice, and
        // Plumbing's "Leak source" must be gone.
        assertEquals(1, rows(form).count { it == "Electrical" })
        assertTrue(!rows(form).contains("Leak source"))

        activity.findViewById<View>(R.id.save_btn).performClick()
        // The dashboard returns once the save is done, so stored() after it sees the update.
        until("saved") { topFragment(activity) is DashboardFragment }
        val issue = stored()
        assertEquals("Water leak fixed", issue["Name"].asString)
        assertEquals("On Hold", issue["Status"].asJsonObject["Name"].asString)
        assertEquals("Critical", issue["Priority"].asJsonObject["Name"].asString)
        assertEquals("Electrical", issue["Category"].asJsonObject["Name"].asString)
        assertEquals("Harbor Point Tower / Level 1 / Lobby", issue["Spaces"].asJsonArray[0].asJsonObject["FullName"].asString)
        assertEquals("South Wing", issue["Location"].asJsonObject["Name"].asString)
        assertEquals("Elevator E-1", issue["Asset"].asJsonObject["Name"].asString)
        assertEquals(listOf("Sam Rivera", "Jordan Lee"), issue["AssignedTo"].asJsonArray.map { it.asJsonObject["Name"].asString })
        assertTrue(issue["DueDate"].asString.startsWith("2027-01-15"))
        // Custom fields are keyed by their definition's name and mapped to the raw JSON value.
        val custom = issue["CustomFields"].asJsonArray.associate { it.asJsonObject["CustomFieldDefinition"].asJsonObject["Name"].asString to it.asJsonObject["Value"] }
        assertEquals(420.75, custom["Estimated cost"]!!.asDouble, 0.001)
        assertEquals("Critical", custom["Severity"]!!.asString)
        // The switch, now unchecked, is stored as the number 0.
        assertEquals(0, custom["Safety hazard"]!!.asInt)
    }

    @Test
    fun newIssueKeepsANumberTypedKeyByKeyANumber() {
        openDashboard()
        // Unlike the other tests, the form here is a new issue, opened from the issues list's
        // toolbar button.
        click(activity, R.id.issues)
        until("the issues") { topFragment(activity) is IssuesFragment }
        click(activity, R.id.toolbar_right_menu_image)
        until("the new issue") { topFragment(activity) is IssueProfileNewFragment }
        until("its form") { rows(form).contains("Estimated cost") }
        row(form, "Name").findViewById<EditText>(R.id.value_text).setText("Blocked gutter")
        choose("Priority", "Low")
        // setText followed by append mimics typing digit by digit: "4" then "2" give "42", which
        // must reach the server as the number 42.
        row(form, "Estimated cost").findViewById<EditText>(R.id.value_text).run { setText("4"); append("2") }
        activity.findViewById<View>(R.id.save_btn).performClick()
        until("back to the list") { topFragment(activity) is IssuesFragment }
        // The new issue's id exists only on the server, so it is looked up by name.
        val issue = JsonParser.parseString(server.issueJson(server.issueIdByName("Blocked gutter")!!)).asJsonObject
        val cost = issue["CustomFields"].asJsonArray.map { it.asJsonObject }
            .first { it["CustomFieldDefinition"].asJsonObject["Name"].asString == "Estimated cost" }["Value"].asJsonPrimitive
        // Fails if the value was stored as a JSON string.
        assertTrue(cost.isNumber)
        assertEquals(42.0, cost.asDouble, 0.001)
    }

    /** A day tapped in the date picker's calendar, then Select. */
    private fun pickDay(dialog: Dialog, year: Int, month: Int, day: Int) {
        val calendar = dialog.findViewById<CalendarView>(R.id.calendar_view)
        // CalendarView works through a private delegate, and the listener the dialog set lives in
        // one of the delegate's classes, so the loop walks up superclasses until one declares
        // mOnDateChangeListener.
        val delegate = CalendarView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(calendar)
        var type: Class<*> = delegate.javaClass
        while (type.declaredFields.none { it.name == "mOnDateChangeListener" }) type = type.superclass
        val listener = type.getDeclaredField("mOnDateChangeListener").apply { isAccessible = true }.get(delegate)
        (listener as CalendarView.OnDateChangeListener).onSelectedDayChange(calendar, year, month, day)
        dialog.findViewById<Button>(R.id.select_btn).performClick()
    }

    @Test
    fun cancelLeavesAndSaveSendsOnlyChangesClearsEmptiedFieldsAndChecksRequiredOnes() {
        openIssue()
        row(form, "Name").findViewById<EditText>(R.id.value_text).setText("Changed")
        // Cancel leaves without saving, so the stored name stays the original.
        activity.findViewById<View>(R.id.cancel_btn).performClick()
        until("the dashboard") { topFragment(activity) is DashboardFragment }
        assertEquals("Water leak in pump room", stored()["Name"].asString)

        // opened again: the category's groups show once
        row(list(R.id.issuesRecyclerView)!!, "#1 Water leak in pump room").performClick()
        until("the issue") { topFragment(activity) is IssueProfileNewFragment }
        // The reopened form must list its category's groups once, which the single Plumbing row
        // checks.
        until("its category's groups") { rows(form).contains("Water shut off") }
        assertEquals(1, rows(form).count { it == "Plumbing" })

        // a required field left empty: the toast, no request, the screen stays
        choose("Priority", "No selection")
        activity.findViewById<View>(R.id.save_btn).performClick()
        // The required-fields toast, the form still on top and the stored High priority together
        // show that nothing was sent.
        assertEquals(activity.getString(R.string.error_required_fileds), ShadowToast.getTextOfLatestToast())
        assertTrue(topFragment(activity) is IssueProfileNewFragment)
        assertEquals("High", stored()["Priority"].asJsonObject["Name"].asString)

        // meanwhile someone else renames the issue: a save of other fields leaves that in place
        assertEquals(204, send("sam", "PUT", "issues/$issueId", "{\"Name\":\"Pump room leak\"}", mapOf("select" to "{\"Name\"}")))
        // Snapshot taken after Sam's rename; the loop at the end checks this save left it and
        // every untouched field as they were.
        val before = stored()
        // Priority goes back to its stored value so the required check passes.
        choose("Priority", "High")
        row(form, "Description").findViewById<EditText>(R.id.value_text).setText("")
        // A tap on the Location value clears it; after the save the stored issue has no Location
        // at all.
        row(form, "Location").findViewById<View>(R.id.value_text).performClick()
        activity.findViewById<View>(R.id.save_btn).performClick()
        until("saved") { topFragment(activity) is DashboardFragment }
        val after = stored()
        // An emptied text field is stored as the empty string, while the cleared location is
        // removed.
        assertEquals("", after["Description"].asString)
        assertTrue(!after.has("Location"))
        for (name in listOf("Name", "Priority", "Status", "Category", "Spaces", "Asset", "AssignedTo", "DueDate", "RequestedBy", "CustomFields"))
            // A Name still reading "Pump room leak" shows the form's stale name was not sent.
            assertEquals(name, before[name], after[name])
    }
}

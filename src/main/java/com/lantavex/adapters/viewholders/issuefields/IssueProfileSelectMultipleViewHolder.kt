/*
 * Shows the issue's assignees as wrapping name chips inside one issue profile row, with a search
 * icon whose clicks go to the outer adapter's listener. The inner adapter is built once in init,
 * and bind refills it from the shared issue held by the outer adapter. Tapping a chip removes that
 * assignee from the issue's assignedTo list and redraws the chips, so the edit changes the outer
 * adapter's issue directly. Chips are disabled while offline mode is on for an issue that already
 * has an id.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issues.AssignedTo
import com.lantavex.models.responses.issues.IssueItem
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class IssueProfileSelectMultipleViewHolder(view: View, private val adapter: IssueProfileAdapter)
    : RecyclerView.ViewHolder(view) {

    private val groupBorderLayout: LinearLayout = view.findViewById(R.id.group_border_layout)
    private val mainLayout: ConstraintLayout = view.findViewById(R.id.main_layout)
    private val nameText: TextView = view.findViewById(R.id.name_text)
    private val requiredText: TextView = view.findViewById(R.id.required_text)
    private val valueRecyclerView: RecyclerView = view.findViewById(R.id.value_recyclerview)
    private val searchImage: ImageView = view.findViewById(R.id.search_image)
    private val errorText: TextView = view.findViewById(R.id.error_text)
    private lateinit var assignedToAdapter: GenericAdapter<AssignedTo>
    /**
     * Holds the name of the field most recently bound to this holder.
     */
    private var fieldName: String = ""


    init {
        searchImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adapter.listener.onSearchClick(adapterPosition, view)
            }

        })
        // The adapter is built here rather than in bind, so one instance is reused across rebinds.
        initRecyclerView()
    }

    fun bind(issueField: IssueField) {
        fieldName = issueField.name
        val issue: IssueItem = adapter.issue

        // The border shows only on order 0 of a system group whose groupOrder is above zero.
        groupBorderLayout.visibility = if (issueField.isSystem && issueField.groupOrder > 0
            && issueField.order == 0) View.VISIBLE else View.GONE

        nameText.text = issueField.name
        requiredText.visibility = if (issueField.isRequired) View.VISIBLE else View.GONE
        val assignedTo = issue.assignedTo

        // A null list leaves any chips from an earlier bind in place, while an empty list clears
        // them.
        if (assignedTo != null) {
            // A copy is passed, so the adapter's list and the issue's list are separate objects.
            assignedToAdapter.updateList(ArrayList(assignedTo))
        }

        // Null and empty both count as missing; for example, a required field with [] shows the
        // error.
        val isError = issueField.isRequired && issue.assignedTo.isNullOrEmpty()
        errorText.visibility = if (isError) View.VISIBLE else View.GONE
    }

    private fun initRecyclerView() {
        assignedToAdapter = object : GenericAdapter<AssignedTo>(items = ArrayList()) {
            override fun getItemViewType(position: Int): Int = R.layout.adapter_assigned_to

            // The inflated item view is itself the TextView, so it is cast directly rather than
            // looked up by id.
            override fun configure(item: AssignedTo, holder: GenericHolder, position: Int) {
                (holder.itemView as TextView).text = item.name

                //Disable if report posted && offline mode on
                if (adapter.viewModel.isOfflineMode.value!!
                    && adapter.issue.id != null)  (holder.itemView as TextView).isEnabled = false

            }
        }
        // Flexbox lays chips left to right from the start edge and wraps them onto new lines
        // instead of scrolling.
        val layoutManager = FlexboxLayoutManager(valueRecyclerView.context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.FLEX_START
        valueRecyclerView.layoutManager = layoutManager
        valueRecyclerView.adapter = assignedToAdapter

        // Removes every assignee with the tapped id; for example, ids [3, 5, 3] with 3 tapped
        // leaves [5]. assignedTo must be non-null at tap time.
        assignedToAdapter.setOnItemClick { assignedTo ->
            val assignedToList = adapter.issue.assignedTo!!
                .filter { item -> item.id != assignedTo.id }
                .toCollection(ArrayList())
            // The filtered list replaces the issue's own list, so anything that reads
            // adapter.issue sees the removal; the chips are then redrawn from a copy.
            adapter.issue.assignedTo = assignedToList
            assignedToAdapter.updateList(ArrayList(assignedToList))
        }
    }

    /**
     * Hides the icon but keeps its space, only when offline mode is on and the issue has an id;
     * isOfflineMode must hold a value.
     */
    private fun disableOfflineEditing() {
        if (adapter.viewModel.isOfflineMode.value!!
            && adapter.issue.id != null) {
            searchImage.visibility = View.INVISIBLE
        }
    }
}

/*
 * Shows a paged, searchable list of issues from the shared view model and opens the issue profile
 * when a row is tapped. onViewCreated observes the view model's issue list and error code, builds
 * the adapter, loads the first page if needed, and wires swipe-to-refresh. Scrolling to the end
 * asks for the next page, guarded by the view model's isIssuesLoading flag. The filter dialog,
 * swipe refresh and refreshData all reload through the view model, and the issues observer then
 * fills the adapter and hides the progress bar and progress dialog.
 */
package com.lantavex.presentation.fragments

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.dialogs.FilterBottomSheetDialog
import com.lantavex.models.IssuesSlider
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.util.DateUtils
import com.lantavex.util.PAGINATION_SIZE
import com.lantavex.util.backToFragment
import com.lantavex.util.changeView
import com.lantavex.util.showProgressDialog
import com.lantavex.viewmodels.FragmentSharedViewModel

import dagger.hilt.android.AndroidEntryPoint
import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class IssuesFragment :
    BaseFragment<FragmentSharedViewModel>(R.layout.fragment_issues, FragmentSharedViewModel::class.java){
    /**
     * Created in initAdapter; null until then, so callers use safe calls.
     */
    private var issuesAdapter: GenericAdapter<IssueItem>? = null
    /**
     * Created in onViewCreated, so onFilterClick and isOverridingBackPress must not run before the
     * view exists.
     */
    private lateinit var filterDialog: FilterBottomSheetDialog
    /**
     * Holds the last filter picked in the dialog; it starts as id 0 with an empty title.
     */
    private lateinit var issueFilter: IssuesSlider
    override fun isShowingTopBar(): Boolean = true
    override fun isShowingSideBar(): Boolean = true
    override fun hasBackButton(): Boolean = true
    override fun isShowingRightMenuImage(): Boolean = true
    override fun isShowingFilterImage(): Boolean = true
    override fun isShowingIssueFilterLayout(): Boolean = true
    override fun isBackButtonImage(): Boolean = true

    /**
     * Can be null when the view model has no title yet.
     */
    override fun topBarTitle(): String? = viewModel.issuesScreenTitle.value

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        filterDialog = FilterBottomSheetDialog(requireContext())
        issueFilter = IssuesSlider(0, "")

        viewModel.checkInternetAccessFromMainThread()
        // Codes of zero or below are ignored. Any positive code hides the progress bar. A 401 or
        // 403 also clears the token and opens the auth screen.
        viewModel.hasErrorCode.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(value: Int) {
                if (value > 0) {
                    this@IssuesFragment.requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    if (value == HttpURLConnection.HTTP_UNAUTHORIZED ||
                        value == HttpURLConnection.HTTP_FORBIDDEN) {
                        removeTokenStartAuthActivity()
                    }
                    // Resetting to 0 stops the same error being handled twice, because LiveData
                    // hands its last value to a new observer, for example after the view is
                    // recreated.
                    viewModel.hasErrorCode.value = 0
                }
            }
        })
        viewModel.issues.observe(viewLifecycleOwner, object : Observer<ArrayList<IssueItem>> {
            override fun onChanged(value: ArrayList<IssueItem>) {
                // The view model's list object goes straight to the adapter. This observer is the
                // single place that ends the loading indicators after a page arrives.
                issuesAdapter?.updateList(value)
                refreshViews()
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                showProgressDialog(requireActivity(), false)
            }
        })
        initAdapter()
        refreshIssueList()

        // The priority, category and status lists are fetched only while empty, so coming back to
        // this screen does not fetch them again.
        if (viewModel.priorities.isEmpty()) {
            viewModel.getPriorityList()
        }

        if (viewModel.categories.isEmpty()) {
            viewModel.getCategoryList()
        }

        if (viewModel.statuses.isEmpty()) {
            viewModel.getStatusList()
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                showProgressDialog(requireActivity(), true)
                // The filter in use may also have been picked from the side list (tablet).
                viewModel.onFilterIssues(IssuesSlider(viewModel.issueFilterId, viewModel.issuesScreenTitle.value ?: ""))
                // The swipe spinner is stopped at once. The progress dialog shown above stays
                // until the issues observer hides it.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swiperefresh).isRefreshing = false
            }

        })
    }

    private fun refreshIssueList() {
        // Loads from page 0 only when there is nothing cached or a refresh was requested.
        // Otherwise the cached list is shown as it is.
        if (viewModel.issues.value == null ||
            viewModel.issues.value!!.isEmpty() ||
            viewModel.refreshIssueList) {
            // The flag is cleared first so a later call does not reload again. isIssuesLoading is
            // set before the request so the scroll listener cannot ask for a page at the same
            // time.
            viewModel.refreshIssueList = false
            viewModel.issues.value?.clear()
            viewModel.issuesPage = 0
            viewModel.isIssuesLoading = true
            viewModel.getIssuesList()
        }
    }

    private fun initAdapter() {
        issuesAdapter = object : GenericAdapter<IssueItem>(arrayListOf()) {
            override fun configure(model: IssueItem, holder: GenericHolder, position: Int) {
                val item: View = holder.itemView
                // The row layout may have no issue number view. In that case the number is put
                // into the name text further down.
                val hasIssueNumberView: Boolean = item.findViewById<TextView>(R.id.issue_number_text) != null
                holder.itemView.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        if (position % 2 == 0) {
                            R.color.white
                        } else  {
                            R.color.gray_background
                        })
                )
                item.findViewById<TextView>(R.id.issue_number_text)?.text = if (model.number.isNullOrEmpty()) "-" else model.number
                item.findViewById<TextView>(R.id.assignedDate)?.text = if (model.createdOn.isNullOrEmpty()) {
                    "-"
                } else {
                    DateUtils.isoToString(model.createdOn, true)
                }

                if (!model.createdOn.isNullOrEmpty()) {
                    val creationTimeStamp: Long =
                        DateUtils.isoDateToTimestamp(model.createdOn!!)
                    // Whole days, rounded down: 36 hours is 129,600,000 ms, and dividing by
                    // 86,400,000 gives 1, so "1" is shown. 20 hours gives 0, so the view is
                    // hidden. A missing date shows "-".
                    val days: Long = ((System.currentTimeMillis() - creationTimeStamp) / (1000 * 60 * 60 * 24))
                    if (days > 0) {
                        item.findViewById<TextView>(R.id.numberOfDays)?.visibility = View.VISIBLE
                        item.findViewById<TextView>(R.id.numberOfDays)?.text = getString(R.string.days_input, days)
                    } else {
                        item.findViewById<TextView>(R.id.numberOfDays)?.visibility = View.GONE
                    }
                } else {
                    item.findViewById<TextView>(R.id.numberOfDays)?.visibility = View.VISIBLE
                    item.findViewById<TextView>(R.id.numberOfDays)?.text = "-"
                }
                item.findViewById<TextView>(R.id.issue_name_text)?.text = if (hasIssueNumberView) {
                    model.name ?: "-"
                } else {
                    getString(R.string.recent_issue_format, model.number, model.name)
                }

                // Only the first assignee is shown. If that entry has no name, the row shows the
                // unassigned text.
                if (!model.assignedTo.isNullOrEmpty()) {
                    item.findViewById<TextView>(R.id.assigned_to_text)?.text = model.assignedTo?.get(0)?.name ?: getString(
                        R.string.unassigned)
                    item.findViewById<TextView>(R.id.ownerOrganisation)?.text = model.assignedTo?.get(0)?.organization?.name ?: "-"
                } else {
                    item.findViewById<TextView>(R.id.assigned_to_text)?.text = getString(R.string.unassigned)
                    item.findViewById<TextView>(R.id.ownerOrganisation)?.text = "-"
                }
                item.findViewById<TextView>(R.id.location_text)?.text = model.location?.name ?: "-"
                if (!model.dueDate.isNullOrEmpty()) {
                    item.findViewById<TextView>(R.id.due_date_text)?.visibility = View.VISIBLE
                    item.findViewById<TextView>(R.id.due_date_text)?.text = getString(
                        R.string.due_date_input,
                        DateUtils.isoToString(model.dueDate, false)
                    )
                } else {
                    item.findViewById<TextView>(R.id.due_date_text)?.visibility = View.GONE
                }

                if (model.status != null) {
                    item.findViewById<TextView>(R.id.status_text)?.visibility = View.VISIBLE
                    item.findViewById<TextView>(R.id.status_text)?.text = model.status?.name
                    // An empty string means no colour is known, and the text falls back to black.
                    // Any non-empty value goes to Color.parseColor, which accepts forms such as
                    // #RRGGBB and throws on others.
                    val statusColor: String = viewModel.getStatusColor(model.status?.name)
                    item.findViewById<TextView>(R.id.status_text).setTextColor(if (statusColor.isNotEmpty()) {
                        Color.parseColor(statusColor)
                    } else {
                        ContextCompat.getColor(requireContext(), R.color.black)
                    })
                    var drawable: GradientDrawable = ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.border_rounded_out_black_r4,
                        null
                    ) as GradientDrawable
                    if (statusColor.isNotEmpty()) {
                        // mutate() gives this view its own drawable state. Without it, setting the
                        // stroke could also recolour other views that use the same drawable
                        // resource.
                        drawable = drawable.mutate() as GradientDrawable
                        drawable.setStroke(
                            (resources.getDimension(R.dimen.stroke_width_1)).toInt(),
                            Color.parseColor(statusColor)
                        )
                    }
                    item.findViewById<TextView>(R.id.status_text).background = drawable
                } else {
                    item.findViewById<TextView>(R.id.status_text)?.visibility = View.GONE
                }

                // Priority views are set only when the layout has a priority text.
                if (item.findViewById<TextView>(R.id.priority_text) != null) {
                    item.findViewById<TextView>(R.id.priority_text)?.text = model.priority?.name ?: "-"
                    if (!model.priority?.name.isNullOrEmpty()) {
                        item.findViewById<View>(R.id.priority_view)?.visibility = View.VISIBLE
                        val color: String =
                            viewModel.getPriorityColor(model.priority?.name)
                        item.findViewById<TextView>(R.id.priority_text)?.setTextColor(if (color.isNotEmpty()) {
                            Color.parseColor(color)
                        } else {
                            ContextCompat.getColor(requireContext(), R.color.black)
                        })
                        // The marker shows its default colour when no priority colour is known.
                        if (color.isNotEmpty()) {
                            val mColorFilter =
                                PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP)
                            item.findViewById<View>(R.id.priority_view)?.background?.colorFilter = mColorFilter
                        } else {
                            // A reused holder could still have the filter from an earlier row, so
                            // it is cleared here.
                            item.findViewById<View>(R.id.priority_view)?.background?.colorFilter = null
                        }
                    } else {
                        item.findViewById<View>(R.id.priority_view)?.visibility = View.GONE
                    }
                }

                item.findViewById<TextView>(R.id.component_name_text)?.text = model.asset?.name ?: "-"
                item.findViewById<TextView>(R.id.space_name_text)?.text = if (model.spaces.isNullOrEmpty()) {
                    "-"
                } else {
                    // Only the first space's full name is shown.
                    model.spaces?.get(0)?.fullName
                }
            }

            override fun isMatch(model: IssueItem, charSequence: CharSequence): Boolean {
                // Case-insensitive substring match on the name. An issue with no name never
                // matches.
                return model.name?.contains(charSequence, true) ?: false
            }

            override fun getItemViewType(position: Int): Int {
                // Every row uses the same type, the issue_cell layout id.
                return R.layout.issue_cell
            }
        }

        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).adapter = issuesAdapter
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs only on downward scrolls, only while no page is loading, and only once the
                // list holds at least PAGINATION_SIZE items. A shorter list is taken to mean there
                // are no more pages.
                if (dy > 0) {
                    val visibleItemCount: Int = layoutManager.childCount
                    val totalItemCount: Int = layoutManager.itemCount
                    val firstVisibleItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                    if (!viewModel.isIssuesLoading) {
                        if (totalItemCount >= PAGINATION_SIZE) {
                            // Example: with 40 items, the first visible at position 33 and 7
                            // children on screen, 33 + 7 = 40, which is at least 40, so the next
                            // page is requested.
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                                //Do pagination.. i.e. fetch new data
                                println("isLoading")
                                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                                // Set before the request so the scroll events that follow do not
                                // start duplicate fetches. The issues observer hides the progress
                                // bar once data arrives.
                                viewModel.isIssuesLoading = true
                                if (!isTokenExpired()) {
                                    viewModel.getIssuesList()
                                }
                            }
                        }
                    }
                }
            }
        })

        issuesAdapter?.setOnItemClick { issue ->
            openIssueProfile(issue)
        }

        // Shows whatever list the view model already holds, so a returning user sees the cached
        // rows before any reload.
        issuesAdapter?.updateList(viewModel.issues.value!!)
    }

    /**
     * The internet check runs on the IO dispatcher. Navigation is switched to the main thread
     * because fragment transactions must run there. The job belongs to the view, so leaving the
     * screen cancels it.
     */
    private fun openIssueProfile(issue: IssueItem): Job = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        // The selected issue is cleared, then set in the shared view model before navigation.
        viewModel.resetSelectedIssue()
        viewModel.selectedIssue = issue
        viewModel.checkInternetAccess(true)
        withContext(Dispatchers.Main) {
            changeView(requireActivity(), IssueProfileNewFragment::class, IssueProfileNewFragment::class.qualifiedName)
        }
    }

    override fun isOverridingBackPress(): Boolean {
        // The first back press only closes an open filter dialog. Otherwise the app goes to the
        // projects screen. The press is always consumed because true is returned either way.
        if (filterDialog.isShowing) {
            filterDialog.dismiss()
            return true
        }
        backToFragment(requireActivity(), ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
        return true
    }

    override fun onSearchTextChanged(s: CharSequence?) {
        // Passes the search text to the adapter's filter. A null value is passed on as it is.
        issuesAdapter?.filter?.filter(s)
    }

    override fun onFilterClick() {
        // The dialog is given a new selection callback each time it is opened. Choosing the filter
        // that is already active does nothing, so no reload or progress dialog happens.
        filterDialog.setOnFilterSelected { filter ->
            if (viewModel.issueFilterId != filter.id) {
                issueFilter = filter
                viewModel.onFilterIssues(issueFilter)
                showProgressDialog(requireActivity(), true)
            }
        }
        // The current filter id is passed so the dialog can open on the active filter.
        filterDialog.show(viewModel.issueFilterId)
    }

    override fun onRightMenuClick() {
        // Opens the profile with a new, empty IssueItem instead of a row from the list.
        openIssueProfile(IssueItem())
    }

    override fun refreshData() {
        // Setting this flag makes refreshIssueList clear the cached list and load again from page
        // 0.
        viewModel.refreshIssueList = true
        refreshIssueList()
    }
}

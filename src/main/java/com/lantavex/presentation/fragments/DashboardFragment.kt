/*
 * Shows a project dashboard with recent issues, recent types and components, all cached in a
 * shared view model. onViewCreated first registers LiveData observers that push each list into its
 * adapter and hide spinners. It then creates the adapters and requests only the lists whose cache
 * is empty. refreshData instead clears every cache and reloadAllLists requests everything again.
 * The types and components sections are set up only when the layout contains their RecyclerView,
 * so their adapters can stay null. Tapping an issue stores it as the selected issue and opens the
 * issue profile, and back always returns to the projects screen.
 */
package com.lantavex.presentation.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.models.responses.types.TypeItem
import com.lantavex.util.DateUtils
import com.lantavex.util.backToFragment
import com.lantavex.util.changeView
import com.lantavex.viewmodels.FragmentSharedViewModel

import dagger.hilt.android.AndroidEntryPoint
import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class DashboardFragment:
    BaseFragment<FragmentSharedViewModel>(R.layout.fragment_dashboard, FragmentSharedViewModel::class.java){
    override fun isShowingTopBar(): Boolean = true
    override fun isShowingSideBar(): Boolean = true
    /**
     * Null when no project is selected in the view model.
     */
    override fun topBarTitle(): String? = getViewModel().selectedProjectItem?.name
    /**
     * Back always navigates to ProjectsFragment, and returning true reports the press as handled.
     */
    override fun isOverridingBackPress(): Boolean {
        requireActivity().backToFragment(ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
        return true
    }

    /**
     * Clears every cached list before reloading. The recent* LiveData must already hold a list,
     * because the !! calls throw on a null value.
     */
    override fun refreshData() {
        getViewModel().statuses.clear()
        getViewModel().priorities.clear()
        getViewModel().recentComponents.value!!.clear()
        getViewModel().recentTypes.value!!.clear()
        getViewModel().recentIssues.value!!.clear()
        getViewModel().categories.clear()
        getViewModel().groupList.clear()
        getViewModel().fieldTypeLists.clear()
        // The flag is kept in the shared view model, and onViewCreated reads it to refetch issues
        // even when the cached issue list is not empty.
        getViewModel().refreshIssueList = true
        reloadAllLists()
    }

    override fun hasBackButton(): Boolean  = true
    override fun isBackButtonImage(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any positive code hides the issues spinner and resets the value to 0, so the same code
        // does not act twice; zero and negative values are ignored.
        getViewModel().hasErrorCode.observe(viewLifecycleOwner) { errorCode ->
            if (errorCode > 0) {
                view.findViewById<ProgressBar>(R.id.issues_progressbar)?.visibility = View.GONE
                getViewModel().hasErrorCode.value = 0
            }
        }
        // LiveData delivers values only once the view lifecycle is started, after onViewCreated
        // returns, so the adapters created below exist by then. The ?. skips lists that are absent
        // from the layout.
        getViewModel().recentTypes.observe(viewLifecycleOwner) { items ->
            typesAdapter?.updateList(items)
        }
        // An empty result leaves the spinner visible; only non-empty data or an error code hides
        // it.
        getViewModel().recentIssues.observe(viewLifecycleOwner) { items ->
            if (items.size>0){
                view.findViewById<ProgressBar>(R.id.issues_progressbar)?.visibility = View.GONE
            }
            issuesAdapter?.updateList(items)
        }
        getViewModel().recentComponents.observe(viewLifecycleOwner) { items ->
            if (items.size>0){
                view.findViewById<ProgressBar>(R.id.components_progressbar)?.visibility = View.GONE
            }
            assetsAdapter?.updateList(items)
        }

        // Statuses and priorities are fetched only when the cache is empty, so coming back to the
        // dashboard reuses them.
        if(getViewModel().statuses.isEmpty())
            getViewModel().getStatusList()

        if(getViewModel().priorities.isEmpty())
            getViewModel().getPriorityList()
        getViewModel().checkInternetAccessFromMainThread()
        // The issues list is required in the layout, while the types and components lists are
        // optional and checked for null first.
        initIssuesAdapter()
        if(view.findViewById<RecyclerView>(R.id.types_list) != null) {
            initRecentTypesAdapter()
        }
        if(view.findViewById<RecyclerView>(R.id.components_list) != null) {
            initAssetsAdapter()
        }

        // In offline mode the request is still made, but no spinner is shown. isOfflineMode must
        // hold a value or !! throws.
        if(getViewModel().recentComponents.value==null || getViewModel().recentComponents.value!!.isEmpty()){
            if(view.findViewById<RecyclerView>(R.id.components_list) != null) {
                if(!getViewModel().isOfflineMode.value!!)
                    view.findViewById<ProgressBar>(R.id.components_progressbar)?.visibility = View.VISIBLE
                getViewModel().getAssetList()
            }

        }
        if(getViewModel().recentTypes.value==null || getViewModel().recentTypes.value!!.isEmpty()){
            if(view.findViewById<RecyclerView>(R.id.types_list) != null) {
                getRecentTypes()
            }
        }
        // The issues spinner is looked up without ?., so the layout must contain it.
        if(getViewModel().recentIssues.value==null || getViewModel().recentIssues.value!!.isEmpty() ||
            getViewModel().refreshIssueList){
            val progress = view.findViewById<ProgressBar>(R.id.issues_progressbar)
            progress.visibility = View.VISIBLE
            getViewModel().getRecentIssuesList()
        }
        if(getViewModel().categories.isEmpty()){
            getViewModel().getCategoryList()
        }
        if(getViewModel().groupList.isEmpty())
            getViewModel().getIssueGroupList()

        // Runs on every view creation, whatever the state of the caches.
        getViewModel().checkOfflineChangesExist()
        val modelsExampleText = view.findViewById<TextView>(R.id.models_example_text)
        modelsExampleText?.setOnClickListener{
            requireActivity().changeView(
                ViewerFragment::class,
                ViewerFragment::class.qualifiedName
            )
        }
    }
    /**
     * Same requests as onViewCreated, but with no empty-cache checks, so every list is fetched
     * again.
     */
    private fun reloadAllLists(){
        getViewModel().getStatusList()
        getViewModel().getPriorityList()
        if(requireView().findViewById<RecyclerView>(R.id.components_list) != null) {
            if(!getViewModel().isOfflineMode.value!!)
            requireView().findViewById<ProgressBar>(R.id.components_progressbar)?.visibility = View.VISIBLE
            getViewModel().getAssetList()
        }
        if(requireView().findViewById<RecyclerView>(R.id.types_list) != null) {
            getRecentTypes()
        }
        val progress = requireView().findViewById<ProgressBar>(R.id.issues_progressbar)
        progress.visibility = View.VISIBLE
        getViewModel().getRecentIssuesList()
        getViewModel().getCategoryList()
        getViewModel().getIssueGroupList()
        getViewModel().checkOfflineChangesExist()
    }
    /**
     * Stays null when types_list is missing, so the recentTypes observer does nothing.
     */
    private var typesAdapter: GenericAdapter<TypeItem>?=null
    private fun initRecentTypesAdapter() {
        typesAdapter = object : GenericAdapter<TypeItem>(ArrayList()) {
            override fun configure(item: TypeItem, holder: GenericHolder, position: Int) {
                // A null name or description leaves that TextView unchanged.
                item.name?.also { holder.itemView.findViewById<TextView>(R.id.recentTypeName).text = it }
                item.description?.also { holder.itemView.findViewById<TextView>(R.id.recentTypeDesc).text = it }
            }
            // Case-insensitive substring match on the name; an item with a null name never
            // matches.
            override fun isMatch(item: TypeItem, constraint: CharSequence): Boolean = item.name?.contains(constraint,true)?:false
            // The layout resource id serves as the view type.
            override fun getItemViewType(position: Int): Int = R.layout.recent_type_cell
        }
        requireView().findViewById<RecyclerView>(R.id.types_list)?.layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.types_list)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.types_list)?.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        requireView().findViewById<RecyclerView>(R.id.types_list)?.adapter = typesAdapter
    }
    private var issuesAdapter: GenericAdapter<IssueItem>?=null
    private fun initIssuesAdapter() {
        issuesAdapter  = object : GenericAdapter<IssueItem>(ArrayList()) {
            override fun configure(item: IssueItem, holder: GenericHolder, position: Int) {
                // Title is built from the issue number and name through the recent_issue_format
                // string.
                holder.itemView.findViewById<TextView>(R.id.name_text).text = getString(R.string.recent_issue_format, item.number, item.name)
                // A null category appears as the text null, because string templates print null
                // references that way.
                val assignedText = "${item.category?.name}, ${DateUtils.isoToString(item.createdOn,"yyyy MMM, dd")}"
                holder.itemView.findViewById<TextView>(R.id.assigned_text).text = assignedText
                holder.itemView.findViewById<TextView>(R.id.status_text).text = item.status?.name
                holder.itemView.findViewById<TextView>(R.id.priority_text).text = item.priority?.name
                // An empty color string falls back to black. A non-empty string must be in a form
                // Color.parseColor accepts, or it throws IllegalArgumentException.
                val statusColor = getViewModel().getStatusColor(item.status?.name)
                holder.itemView.findViewById<TextView>(R.id.status_text).setTextColor(if (statusColor.isNotEmpty()) {
                    Color.parseColor(statusColor)
                } else {
                    ContextCompat.getColor(requireContext(), R.color.black)
                })
                // A mutated copy keeps the status-colored stroke from leaking into the shared drawable
                val drawable= if (statusColor.isNotEmpty()) {
                    (ResourcesCompat.getDrawable(resources, R.drawable.border_rounded_out_black_r4, null)?.mutate() as GradientDrawable)
                } else {
                    // With no status color the stroke is not changed, so the shared drawable is
                    // used without mutating it.
                    ResourcesCompat.getDrawable(resources, R.drawable.border_rounded_out_black_r4, null) as GradientDrawable
                }
                if (statusColor.isNotEmpty()) {
                    drawable.setStroke(
                        resources.getDimension(R.dimen.stroke_width_1).toInt(),
                        Color.parseColor(statusColor)
                    )
                }
                holder.itemView.findViewById<TextView>(R.id.status_text).background = drawable
            }
            override fun getItemViewType(position: Int): Int = R.layout.adapter_recent_issue
        }
        issuesAdapter?.setOnItemClick { issue ->
            openIssueProfile(issue)
        }
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.issuesRecyclerView).adapter = issuesAdapter
        // Seeds the list with the cached issues so they show at once; recentIssues must be
        // non-null here.
        issuesAdapter?.updateList(getViewModel().recentIssues.value!!)
    }

    /**
     * The selected issue is reset before the new one is set. Navigation switches to Main because
     * fragment transactions must run on the main thread. The job belongs to the view, so leaving
     * the screen cancels it.
     */
    private fun openIssueProfile(issue: IssueItem): Job =  viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
        getViewModel().resetSelectedIssue()
        getViewModel().selectedIssue = issue
        // Runs on the IO dispatcher, unlike the main-thread variant called in onViewCreated.
        getViewModel().checkInternetAccess()
        withContext(Dispatchers.Main){
            requireActivity().changeView(IssueProfileNewFragment::class, IssueProfileNewFragment::class.qualifiedName)
        }
    }

    /**
     * Stays null when components_list is missing from the layout.
     */
    private var assetsAdapter: GenericAdapter<Asset>?=null
    private fun initAssetsAdapter() {
        assetsAdapter  = object : GenericAdapter<Asset>(ArrayList()) {
            override fun configure(item: Asset, holder: GenericHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.name_text).text = item.name
                // A null type gives the text Type null, for example.
                holder.itemView.findViewById<TextView>(R.id.type_name_text).text = getString(R.string.type) + " " + item.type?.name
            }
            override fun getItemViewType(position: Int): Int = R.layout.adapter_asset
        }
        requireView().findViewById<RecyclerView>(R.id.components_list)?.layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.components_list)?.adapter = assetsAdapter
    }

    /**
     * Shows the types spinner unless offline, then requests recent types with the header built for
     * the recentTypes key. The callback reports errors in a dialog. Non-null data is copied into
     * recentTypes, which in turn fires the observer that fills typesAdapter.
     */
    private fun getRecentTypes(){
        if(!getViewModel().isOfflineMode.value!!)
        requireView().findViewById<ProgressBar>(R.id.types_progressbar)?.visibility = View.VISIBLE
        getViewModel()
            .getRecentTypes(getViewModel().getHeader("recentTypes")){message, code ->
                message?.also {
                showErrorDialog(requireContext(), "Unexpected error", it) {
                    // Unauthorized or forbidden: drop the token and go back to sign-in
                    if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
                        removeTokenStartAuthActivity()
                    }
                }
            }
        }
            .observe(viewLifecycleOwner) { responseData ->
                responseData?.let {
                    println("hide progress")
                    // The components spinner is hidden here as well, once types data arrives.
                    requireView().findViewById<ProgressBar>(R.id.types_progressbar)?.visibility = View.GONE
                    requireView().findViewById<ProgressBar>(R.id.components_progressbar)?.visibility = View.GONE
                    // Setting the value triggers the recentTypes observer registered in
                    // onViewCreated.
                    getViewModel().recentTypes.value = it
                }
            }
    }
}

/*
 * Shows the selected workspace's projects in a searchable list that loads more pages as the user
 * scrolls, and opens the dashboard for a tapped project. The list comes from the shared view
 * model's projects LiveData: an observer copies each new value into the adapter, and the first
 * page is fetched only when that list is still empty, so a cached list is shown again without
 * refetching. A second observer watches HTTP error codes, signs the user out on 401 or 403, and
 * then resets the code to 0. The search bar narrows the list through the adapter's filter.
 */
package com.lantavex.presentation.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.models.responses.project.ProjectItem
import com.lantavex.util.PAGINATION_SIZE
import com.lantavex.util.PrefsUtils
import com.lantavex.util.changeView
import com.lantavex.viewmodels.FragmentSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.net.HttpURLConnection

@AndroidEntryPoint
class ProjectsFragment : BaseFragment<FragmentSharedViewModel>(R.layout.fragment_projects, FragmentSharedViewModel::class.java) {

    private var adapter: GenericAdapter<ProjectItem>? = null

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        viewModel?.hasErrorCode?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(value: Int) {
                // Codes of 0 or below mean no pending error; resetting to 0 below makes the
                // observer fire again with 0, which this check ignores, so each error is handled
                // once.
                if (value > 0) {

                    if (value == HttpURLConnection.HTTP_UNAUTHORIZED || value == HttpURLConnection.HTTP_FORBIDDEN)
                        removeTokenStartAuthActivity()

                    viewModel?.hasErrorCode?.value = 0
                }
            }

        })
        viewModel?.projects?.observe(viewLifecycleOwner, object : Observer<ArrayList<ProjectItem>> {
            override fun onChanged(value: ArrayList<ProjectItem>) {
                adapter?.updateList(value)
            }

        })
        initAdapter()
        // An empty list means nothing has been loaded yet; a non-empty one is reused as is.
        if (viewModel?.projects?.value!!.isEmpty())
            viewModel?.getProjectsList()
    }

    private fun initAdapter() {
        adapter = object : GenericAdapter<ProjectItem>(ArrayList()) {
            override fun configure(item: ProjectItem, holder: GenericHolder, pos: Int) {

                // Rows alternate colour by position: 0 is gray, 1 is white, 2 is gray again.
                val colorId = if (pos % 2 == 0) R.color.gray_background else R.color.white
                holder.itemView.setBackgroundColor(ContextCompat.getColor(requireContext(), colorId))
                val projectNameView = holder.itemView.findViewById<TextView>(R.id.projectName)

                projectNameView.text = item.name
                val city = item.cityName ?: ""
                val state = item.state?.name ?: ""
                // City "Springfield" with state "Ohio" gives "Springfield, Ohio"; a missing city
                // gives just "Ohio", and both missing give an empty line.
                val stateAndCity = if (city.isNotEmpty()) "$city, $state" else state


                val cityStateView = holder.itemView.findViewById<TextView>(R.id.cityState)

                cityStateView.text = stateAndCity
                val leadOrganisationText = holder.itemView.findViewById<TextView>(R.id.leadOrganisation)
                leadOrganisationText.text = item.leadOrganization?.name
                val ownerOrganisationText = holder.itemView.findViewById<TextView>(R.id.ownerOrganisation)

                ownerOrganisationText.text = item.ownerOrganization?.name
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.project_cell
            }

            override fun isMatch(
                item: ProjectItem,
                constraint: CharSequence
            ): Boolean {
                // A project with no name never matches a search, and matching ignores case.
                return item.name?.contains(constraint, ignoreCase = true) ?: false
            }
        }
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.projectsRecyclerView).apply {
            this.layoutManager = layoutManager
            adapter = this@ProjectsFragment.adapter
        }
        requireView().findViewById<RecyclerView>(R.id.projectsRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                // Load the next page once the end of the list is reached while scrolling down

                if (dy > 0) {
                    // These three values come from the same linear layout manager that is attached
                    // to the list above, so they describe the rows actually on screen.
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // The flag stops a second request from starting while one page is still
                    // loading.
                    if (viewModel?.isProjectsLoading == false) {
                        // More pages are only requested once the list already holds at least
                        // PAGINATION_SIZE items.
                        if (totalItemCount >= PAGINATION_SIZE) {
                            // The last row is visible when first visible position plus visible
                            // count reaches the total: 8 visible rows starting at position 12 of
                            // 20 give 20, which triggers the next page.
                            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                                viewModel?.isProjectsLoading = true
                                if (!isTokenExpired()) {
                                    viewModel?.getProjectsList()
                                }
                            }
                        }
                    }
                }
            }
        })

        // Fills the new adapter with whatever the view model already holds, so the list shows at
        // once when the fragment is recreated.
        adapter?.updateList(viewModel?.projects!!.value!!)
        adapter?.setOnItemClick {
            showProjectDetails(it)
        }
    }

    /**
     * Saves the project to preferences, then replaces the view model's selection: the old
     * selection is reset before the new item is set, and only then does navigation start.
     */
    private fun showProjectDetails(projectItem: ProjectItem) {

        //Store the selected project in shared prefs
        PrefsUtils().putProject(projectItem)

        viewModel?.resetSelectedProject()
        viewModel?.selectedProjectItem = projectItem

        requireActivity().changeView(DashboardFragment::class, DashboardFragment::class.qualifiedName)
    }

    override fun onSearchTextChanged(text: CharSequence?) {
        // Each change of search text reruns the adapter's filter over the projects.
        adapter?.filter?.filter(text)

    }

    override fun searchBackgroundColor() = R.color.gray_background
    override fun hasBackButton() = true
    override fun isShowingTopBar(): Boolean = true
    override fun topBarTitleId(): Int = R.string.projects
}

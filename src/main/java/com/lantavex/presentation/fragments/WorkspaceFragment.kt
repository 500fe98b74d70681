/*
 * Lists the user's workspaces with a letter index beside them and opens the projects screen for a
 * tapped workspace. On each view creation it clears the selected workspace, sets up both lists and
 * always fetches the workspace list again. The workspace list is the view model's workSpaces
 * LiveData; header rows in that list have the id LETTER and a letter as their name, and tapping a
 * letter in the index scrolls the main list to the matching header. Errors hide the progress
 * dialog, sign the user out on 401 or 403 and reset the code to 0.
 */
package com.lantavex.presentation.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.adapters.WorkspaceAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.lantavex.util.PrefsUtils
import com.lantavex.util.changeView
import com.lantavex.util.showProgressDialog
import com.lantavex.viewmodels.FragmentSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.net.HttpURLConnection

@AndroidEntryPoint
class WorkspaceFragment : BaseFragment<FragmentSharedViewModel>(R.layout.fragment_workspace, FragmentSharedViewModel::class.java) {
    private var adapter: WorkspaceAdapter? = null
    private var indexerAdapter: GenericAdapter<String>? = null

    companion object {
        /**
         * Id that marks a header row in the workspace list; getPosition looks for this id.
         */
        val letterId = "LETTER"
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Clears any earlier selection so that coming back to this screen starts without a chosen
        // workspace.
        viewModel?.resetSelectedWorkspace()

        viewModel?.hasErrorCode?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(value: Int) {
                if (value > 0) {
                    // The progress dialog is hidden on any error code, not only on sign-out codes.
                    requireActivity().showProgressDialog(false)
                    if (value == HttpURLConnection.HTTP_UNAUTHORIZED || value == HttpURLConnection.HTTP_FORBIDDEN)
                        removeTokenStartAuthActivity()

                    viewModel?.hasErrorCode?.value = 0
                }
            }

        })
        viewModel?.workSpaces?.observe(viewLifecycleOwner, object : Observer<ArrayList<WorkSpaceItem>> {
            override fun onChanged(value: ArrayList<WorkSpaceItem>) {

                adapter?.updateData(value)
                // The index is shown only when it has more than one entry; with one letter or none
                // it is hidden.
                if (viewModel?.workspaceIndexList?.size!! > 1) {
                    requireView().findViewById<RecyclerView>(R.id.indexer_recyclerview).visibility = View.VISIBLE
                    // The indexer adapter is redrawn as a whole rather than handed a new list.
                    indexerAdapter?.notifyDataSetChanged()
                } else {
                    requireView().findViewById<RecyclerView>(R.id.indexer_recyclerview).visibility = View.GONE
                }
            }
        })
        initAdapter()
        initIndexerAdapter()

        // Unlike the projects screen, this fetch runs on every view creation, even when workspaces
        // are cached.
        viewModel?.getWorkspaceList()

    }

    private fun initAdapter() {
        adapter = WorkspaceAdapter()
        adapter?.listener =
            object : WorkspaceAdapter.Listener {
                override fun onClick(workSpaceItem: WorkSpaceItem) {
                    println("on Click")
                    showWorkspaceDetails(workSpaceItem)
                }
            }

        requireView().findViewById<RecyclerView>(R.id.workspaces_recyclerview).apply {
            this.layoutManager = LinearLayoutManager(requireContext())
            // Rows do not change the list's own size, so layout is not redone for each data
            // change.
            setHasFixedSize(true)
            adapter = this@WorkspaceFragment.adapter
        }
    }

    private fun showWorkspaceDetails(workspaceItem: WorkSpaceItem) {

        //Store the selected workspace in shared prefs
        PrefsUtils().putClient(workspaceItem)

        // The selection is stored in the shared view model before navigating, so the projects
        // screen opens with it already set.
        viewModel?.selectedWorkspaceItem = workspaceItem
        requireActivity().changeView(ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
    }

    private fun initIndexerAdapter() {
        // The index adapter is built from the view model's workspaceIndexList, which must be
        // non-null here.
        indexerAdapter = object : GenericAdapter<String>(viewModel?.workspaceIndexList!!) {
            override fun configure(
                item: String,
                holder: GenericHolder,
                pos: Int
            ) {
                (holder.itemView as TextView).text = item
            }

            override fun getItemViewType(position: Int): Int = R.layout.adapter_indexer
        }
        indexerAdapter?.setOnItemClick {
            val position = getPosition(it)
            // A letter with no header row gives -1, and the tap does nothing.
            if (position >= 0) {
                scrollToPosition(position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.indexer_recyclerview).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = indexerAdapter
        }
    }

    override fun onSearchTextChanged(text: CharSequence?) {
        adapter?.filter?.filter(text)
    }

    override fun searchBackgroundColor() = R.color.gray_background

    override fun isHomeFragment(): Boolean = true
    override fun isShowingTopBar(): Boolean = true
    override fun topBarTitleId(): Int = R.string.workspaces


    private fun scrollToPosition(pos: Int) {
        requireView().findViewById<RecyclerView>(R.id.workspaces_recyclerview).scrollToPosition(pos)

    }

    /**
     * Scans the current workspace list for the header row whose name is the letter: for [header
     * "A", w1, header "B", w2], tapping "B" returns 2. Returns -1 when no header matches.
     */
    private fun getPosition(indexLetter: String): Int {
        var position = -1
        for (item in viewModel?.workSpaces?.value!!) {
            if (item.id.equals(letterId) && item.name.equals(indexLetter)) {
                // indexOf returns the first item equal to the header, which is the header found by
                // the loop unless an earlier item compares equal to it.
                position = viewModel?.workSpaces?.value!!.indexOf(item)
                break
            }
        }
        return position
    }
}

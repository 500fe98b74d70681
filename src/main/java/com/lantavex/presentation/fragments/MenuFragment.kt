/*
 * Shows a side-bar menu with the user's initials and name, the selected workspace and project, and
 * links to the projects list, the workspace list, sync and logout. Clicks go through one onClick,
 * which matches the tapped view against its layout views. The sync bottom sheet shares the
 * fragment's view model; starting a sync there begins a background poll that refreshes the sheet
 * while any sync item is loading. Logout clears stored keys and restarts at the auth screen.
 */
package com.lantavex.presentation.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.lantavex.R
import com.lantavex.base.BaseFragment
import com.lantavex.dialogs.SyncBottomSheetDialog
import com.lantavex.presentation.activities.AuthActivity
import com.lantavex.util.PrefsUtils
import com.lantavex.util.TextUtils
import com.lantavex.util.backToFragment
import com.lantavex.viewmodels.FragmentSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuFragment : BaseFragment<FragmentSharedViewModel>(
    R.layout.fragment_menu, FragmentSharedViewModel::class.java
), View.OnClickListener {

    /**
     * Built in onViewCreated, so the back-press and onDestroy paths check isInitialized before
     * touching it.
     */
    private lateinit var syncDialog: SyncBottomSheetDialog

    override fun isShowingSideBar(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val initialsText = requireView().findViewById<TextView>(R.id.initials_text)
        // Initials fall back to the stored user name when the view model has no user, while the
        // full name below has no fallback and stays empty then.
        val name = viewModel.user?.name ?: PrefsUtils().getString("user_name", "")
        initialsText.text = TextUtils.getInitials(name)

        val nameText = requireView().findViewById<TextView>(R.id.name_text)
        nameText.text = viewModel.user?.name

        val workspaceNameText = requireView().findViewById<TextView>(R.id.workspace_name_text)
        workspaceNameText.text = viewModel.selectedWorkspaceItem?.name

        val projectNameText = requireView().findViewById<TextView>(R.id.project_name_text)
        projectNameText.text = viewModel.selectedProjectItem?.name

        val projectsText = requireView().findViewById<TextView>(R.id.projects_text)
        projectsText.setOnClickListener(this)

        val workspacesText = requireView().findViewById<TextView>(R.id.workspaces_text)
        workspacesText.setOnClickListener(this)

        val syncText = requireView().findViewById<TextView>(R.id.sync_text)
        syncText.setOnClickListener(this)
        val logoutImage = requireView().findViewById<ImageView>(R.id.logout_image)
        logoutImage.setOnClickListener(this)

        // The sheet reads sync state from the same view model, so its progress matches what
        // checkProgress polls.
        syncDialog = SyncBottomSheetDialog(requireContext(), viewModel).apply {
            setOnSyncClick {
                startSynchronization()
            }
        }
        // Resumes polling if a sync is already running when the view is rebuilt; if nothing is
        // loading, the loop ends at once.
        checkProgress()
    }

    override fun onClick(v: View?) {
        // Each branch looks the view up again and compares identity; a null view throws here.
        if (v!! == requireView().findViewById<TextView>(R.id.projects_text)) {
            val issuesContainer = requireView().findViewById<ConstraintLayout>(R.id.issuesContainer)
            // Hides the issues container before navigating back; the ?. covers a lookup that
            // returns null.
            issuesContainer?.visibility = View.GONE
            backToFragment(requireActivity(), ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
        } else if (v == requireView().findViewById<TextView>(R.id.workspaces_text)) {
            val issuesContainer = requireView().findViewById<ConstraintLayout>(R.id.issuesContainer)
            issuesContainer?.visibility = View.GONE
            backToFragment(requireActivity(), WorkspaceFragment::class, WorkspaceFragment::class.qualifiedName)
        } else if (v == requireView().findViewById<ImageView>(R.id.logout_image)) {
            logout()
        } else if (v == requireView().findViewById<TextView>(R.id.sync_text)) {
            syncDialog.show()
        }
    }

    private fun startSynchronization() {
        viewModel.startSynchronization()
        // Starts a fresh polling coroutine, since any earlier one stopped once nothing was
        // loading.
        checkProgress()
    }

    // Polls the sync list and refreshes the dialog while any item is still loading, until the
    // fragment and its dialog are destroyed
    private fun checkProgress() = lifecycleScope.launch(Dispatchers.IO) {
        while (viewModel.syncList.any { it.isLoading }) {
            // Waits first, so the sheet's first refresh comes about 300 ms after the call; the UI
            // update then switches to Main.
            delay(300)
            if (syncDialog.isShowing) {
                withContext(Dispatchers.Main) {
                    syncDialog.refreshProgress()
                }
            }
        }
    }

    private fun logout() {
        // The token is blanked rather than removed; then CLEAR_TASK with NEW_TASK drops the
        // current back stack before the auth screen opens.
        PrefsUtils().putString("token_key", "")
        PrefsUtils().removeString("CLIENT_KEY")
        PrefsUtils().removeString("PROJECT_KEY")

        val intent = Intent(requireContext(), AuthActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Always consumes the back press: the first press closes an open sync sheet, otherwise it
     * returns to the projects list.
     */
    override fun isOverridingBackPress(): Boolean {
        if (::syncDialog.isInitialized && syncDialog.isShowing) {
            syncDialog.dismiss()
            return true
        }
        backToFragment(requireActivity(), ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
        return true
    }

    override fun onDestroy() {
        // Closes a still-open sheet so it does not outlive the fragment.
        if (::syncDialog.isInitialized && syncDialog.isShowing) {
            syncDialog.dismiss()
        }
        super.onDestroy()
    }
}

/*
 * Shows the viewer screen with the top bar and the side bar, and always sends the back button to
 * the projects list.
 */
package com.lantavex.presentation.fragments

import com.lantavex.R
import com.lantavex.base.BaseFragment
import com.lantavex.util.backToFragment
import com.lantavex.viewmodels.FragmentSharedViewModel

class ViewerFragment : BaseFragment<FragmentSharedViewModel>(R.layout.fragment_viewer, FragmentSharedViewModel::class.java) {
    override fun isShowingTopBar(): Boolean = true
    override fun isShowingSideBar(): Boolean = true
    /**
     * Back press does not pop the stack: it navigates to ProjectsFragment and returns true to
     * report the press as handled.
     */
    override fun isOverridingBackPress(): Boolean {
        requireActivity().backToFragment(ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
        return true
    }

    override fun topBarTitleId(): Int = R.string.viewer
}

package com.lantavex.presentation.fragments

import com.lantavex.util.showProgressDialog

internal class SetComponentProgress(
    private val fragment: IssueProfileNewFragment,
) {
    /**
     * This only shows the progress dialog. Nothing here hides it.
     */
    operator fun invoke() = with(fragment) {
        requireActivity().showProgressDialog(true)
    }
}

/*
 * Lets the user pick assignees for the issue from the view model's loaded users, then writes the
 * choice back to the issue. Nothing happens when no users are loaded, since this action does no
 * fetch.
 */
package com.lantavex.presentation.fragments

import com.lantavex.dialogs.SelectUserDialog
import com.lantavex.models.responses.issues.AssignedTo

internal class ShowAssignedToDialogAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int
) {
    suspend operator fun invoke() {
        if (fragment.viewModel.users.isNotEmpty()) {
            SelectUserDialog(fragment.requireContext()).apply {
                // Each selected user becomes an AssignedTo entry holding only its name and id.
                setOnUserSelected {
                    val assignedTo = arrayListOf<AssignedTo>()
                    it.forEach { user ->
                        assignedTo.add(
                            AssignedTo(
                                name = user.name,
                                id = user.id
                            )
                        )
                    }
                    // The new list replaces the old assignees. If issue is null the choice is
                    // dropped, but the row is still refreshed.
                    fragment.issue?.assignedTo = assignedTo.toList()
                    fragment.adapter.notifyItemChanged(position)
                }
                // The current assignees go to the dialog along with the full user list.
                show(fragment.viewModel.users, fragment.issue?.assignedTo)
            }
        }
    }
}

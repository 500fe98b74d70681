/*
 * Replaces the priorities list with the fetched priorities, leaving it empty when the response is
 * null or has no body.
 */
package com.lantavex.viewmodels

import com.lantavex.models.responses.issues.Priority
import retrofit2.Response

fun FragmentSharedViewModel.fetchPriorityList() {
    getPriorities(getHeader("priorities")) { response: Response<List<Priority>>? ->
        priorities.clear()
        priorities.addAll(response?.body() ?: arrayListOf())
    }
}

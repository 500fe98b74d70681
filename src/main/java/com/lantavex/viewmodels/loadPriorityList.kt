package com.lantavex.viewmodels

fun FragmentSharedViewModel.getPriorityList() {
    getPriorities(getHeader("priorities")) { response ->
        priorities.clear()
        // A null body leaves priorities empty rather than keeping stale entries.
        priorities.addAll(response.body() ?: arrayListOf())
    }
}

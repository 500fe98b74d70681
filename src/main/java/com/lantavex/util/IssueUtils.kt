package com.lantavex.util

class IssueUtils {

    companion object {

        /** Returns TRUE if ID is not real but a temporary one (shorter than 15 characters) - it is for offline issue */
        fun isTempId(issueId: String?): Boolean {
            // Null counts as length 0, so it is treated as temporary. IDs of 15 or more characters
            // count as server IDs.
            return (issueId?.length ?: 0) < 15
        }

    }

}

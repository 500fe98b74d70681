/*
 * Ties a User to a workspaceName, and id defaults to 0 when it is omitted.
 */
package com.lantavex.models.database

import com.lantavex.models.User

data class OfflineUser(
    val id: Int = 0,
    val workspaceName:String,
    val user: User,
)

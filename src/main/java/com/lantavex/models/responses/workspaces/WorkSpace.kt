/*
 * A list of workspace items that Gson can deserialize from a JSON array.
 */
package com.lantavex.models.responses.workspaces

class WorkSpace : ArrayList<WorkSpaceItem>()

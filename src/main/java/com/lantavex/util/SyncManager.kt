/*
 * Replays queued offline changes against the server on the IO dispatcher. syncAllChanges runs the
 * list one change at a time through syncChangeAsync. That method updates an issue that already has
 * a server id. Otherwise it creates the issue and moves the stored references from its temporary
 * id to the new server id. newReceivedIds is shared by all calls on one instance, so a create must
 * run before later changes to the same issue for those to go out as updates. isCompleted reports
 * each change and isSuccess reports the whole run.
 */
package com.lantavex.util

import android.content.Context
import android.net.Uri
import com.lantavex.models.database.OfflineChange
import com.lantavex.viewmodels.FragmentSharedViewModel
import com.google.gson.JsonObject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response

class SyncManager(private val context: Context, private val viewModel: FragmentSharedViewModel) {
    /**
     * Called once per syncAllChanges run with the combined result; syncChange never calls it.
     */
    var isSuccess: ((Boolean) -> Unit)? = null
    /**
     * Called with true after a synced change has been deleted, and with false only when creating
     * an issue throws.
     */
    var isCompleted: ((Boolean) -> Unit)? = null

    fun syncAllChanges(list: List<OfflineChange>): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            var synced = true
            for (item in list) {
                // The call stays on the left of && so a failure never skips the remaining changes:
                // after one false result the later items still run and synced stays false.
                synced = syncChangeAsync(item) && synced
                delay(100)
            }
            // Calls isSuccess after all syncs are complete, with false if any of them failed
            isSuccess?.invoke(synced)
        }
    }

    /**
     * Syncs a single change without waiting for it and without calling isSuccess; only isCompleted
     * reports the outcome.
     */
    fun syncChange(offlineChange: OfflineChange): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            syncChangeAsync(offlineChange)
        }
    }

    private suspend fun syncChangeAsync(offlineChange: OfflineChange): Boolean {
        when(offlineChange.type){
            "Issue" -> {
                // Example: an earlier item created temp id t1 and got server id 42, so this item,
                // still holding t1, is sent as an update to 42.
                var id = offlineChange.tempId
                if(IssueUtils.isTempId(offlineChange.tempId)) {
                    id = newReceivedIds[offlineChange.tempId] ?: offlineChange.tempId
                }
                // A temporary id with no known server id means the issue was never created on the
                // server.
                if (!IssueUtils.isTempId(id)) {
                    val updated = CompletableDeferred<Boolean>()
                    viewModel.putIssue(
                        offlineChange.headerMap,
                        id,
                        offlineChange.issueJson,
                        "",
                        arrayListOf()
                    ) { it: Response<Unit>? ->
                        // The queued change is deleted and completion reported only when the
                        // update succeeds, so a failed or unanswered update stays queued.
                        if (it?.isSuccessful == true) {
                            if (offlineChange.offlineImages.isNotEmpty()) {
                                sendImages(offlineChange.offlineImages, id)
                            }
                            // Reported once the change is gone, so a refresh no longer counts it.
                            deleteOfflineChange(offlineChange).invokeOnCompletion { isCompleted?.invoke(true); updated.complete(true) }
                        } else {
                            updated.complete(false)
                        }
                    }
                    // Waits for the answer, so the next change and the final report follow it.
                    return updated.await()
                } else {
                    // An HTTP or network error leaves the change queued and reports it as not
                    // completed.
                    val result = try {
                        viewModel.postIssueAwait(
                            offlineChange.headerMap,
                            offlineChange.issueJson
                        )
                    } catch (e: Exception) {
                        isCompleted?.invoke(false)
                        return false
                    }
                    // The created issue's server id, remembered so later items of this instance
                    // can update it.
                    val serverId = result.value
                    newReceivedIds[offlineChange.tempId] = serverId
                    // Both rewrites run on their own coroutines, launched without waiting, so the
                    // images may go out before they finish.
                    updateOfflineChangesIds(offlineChange.tempId, serverId)
                    updateOfflineIssue(offlineChange.tempId, serverId)
                    if (offlineChange.offlineImages.isNotEmpty()) {
                        sendImages(offlineChange.offlineImages, serverId)
                    }
                    // Joined so the change is gone from the queue before completion is reported.
                    deleteOfflineChange(offlineChange).join()
                    isCompleted?.invoke(true)
                }
            }
        }
        // Any change type other than "Issue" falls through to here and counts as synced.
        return true
    }
    /**
     * Maps temporary ids to server ids; it is filled only by successful creates and never cleared.
     */
    private val newReceivedIds: MutableMap<String, String> = HashMap()

    /**
     * Rewrites every queued change that still points at tempId so it points at newId.
     */
    private fun updateOfflineChangesIds(tempId: String, newId: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            viewModel.appDatabase.changeDao().updateAllByTempId(newId, tempId)
        }
    }
    /**
     * Does nothing if no issue is stored under tempId; otherwise stores that issue again with its
     * id set to newId.
     */
    private fun updateOfflineIssue(tempId: String, newId: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            viewModel.appDatabase.issueDao().getIssue(tempId)?.issue?.let { oldIssue ->
                oldIssue.id = newId

                viewModel.appDatabase.issueDao().updateIssueByTempId(
                    newId,
                    tempId,
                    oldIssue
                )
            }
        }
    }


    fun deleteOfflineChange(offlineChange: OfflineChange): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            viewModel.appDatabase.changeDao().delete(offlineChange)
        }
    }

    /**
     * Throws inside the coroutine if no project, or no project id, is selected.
     */
    fun deleteOfflineIssue(offlineChange: OfflineChange): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            viewModel.appDatabase.issueDao().deleteById(viewModel.selectedProjectItem!!.id!!, offlineChange.tempId)
        }
    }


    /**
     * Headers come from the workspace and project selected when this runs; a missing one is sent
     * as the text "null".
     */
    private fun sendImages(offlineImageList: ArrayList<Uri>, id: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val workspace = viewModel.selectedWorkspaceItem
            val project = viewModel.selectedProjectItem

            val headerMap: MutableMap<String, String> = mutableMapOf(
                "clientname" to workspace?.name.toString(),
                "projectId" to project?.id.toString()
            )
            // Each image is uploaded as its own comment with empty text, and all of them share
            // this one data part.
            val jsonComment = JsonObject().apply {
                addProperty("Comment", "")
            }
            val emptyComment = MultipartBody.Part.createFormData(
                "data",
                jsonComment.toString()
            )
            for (imageUri in offlineImageList) {
                delay(100)
                // An image whose URI cannot be turned into a part is skipped without notice.
                FileUtils.contentUriToMultipartBody(context, imageUri)
                    ?.let { image -> sendImageComment(headerMap, emptyComment, image, id) }
            }
        }
    }


    private fun sendImageComment(
        headerMap: Map<String, String>,
        comment: MultipartBody.Part,
        image: MultipartBody.Part,
        id: String
    ) {
        // The upload is not awaited; a failed one is neither retried nor reported.
        viewModel.postIssueCommentImage(headerMap, id, comment, image) {
            if (it.isSuccessful) {
                println("Image sent successfully")
            }
        }
    }
}

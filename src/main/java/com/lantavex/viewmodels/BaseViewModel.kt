/*
 * An abstract ViewModel base forwards each server operation to AppRepository, passing the caller's
 * map, ids and callback through unchanged. Most results come back through a callback that takes a
 * Retrofit Response, so the caller reads the status and body itself. getRecentTypes instead
 * returns LiveData with a separate error callback, and postIssueAwait is a suspend function that
 * returns the created issue directly. appRepository is private, so subclasses reach the server
 * only through these methods, while appDatabase is public.
 */
package com.lantavex.viewmodels

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lantavex.database.AppDatabase
import com.lantavex.models.User
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.auth.LoginResponse
import com.lantavex.models.responses.errors.ErrorResponse
import com.lantavex.models.responses.issuegroup.Group
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.Comment
import com.lantavex.models.responses.issues.FieldTypeList
import com.lantavex.models.responses.issues.Issue
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.models.responses.issues.Location
import com.lantavex.models.responses.issues.NewIssue
import com.lantavex.models.responses.issues.Priority
import com.lantavex.models.responses.issues.Space
import com.lantavex.models.responses.issues.Status
import com.lantavex.models.responses.project.Project
import com.lantavex.models.responses.types.Type
import com.lantavex.models.responses.workspaces.WorkSpace
import com.lantavex.repository.AppRepository
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response

abstract class BaseViewModel(
    private val appRepository: AppRepository,
    val appDatabase: AppDatabase
) : ViewModel() {

    /**
     * The credentials and grant type reach the repository in this order; authResponse gets the
     * Response wrapping LoginResponse.
     */
    fun authenticateUser(
        clientId: String,
        clientSecret: String,
        username: String,
        password: String,
        grantType: String,
        authResponse: (response: Response<LoginResponse>) -> Unit
    ) {
        appRepository.authenticateUser(
            clientId,
            clientSecret,
            username,
            password,
            grantType,
            authResponse
        )
    }

    fun getProjects(
        map: Map<String, String>,
        projectResponse: (response: Response<Project>) -> Unit

    ) {
        appRepository.getProjects(map, projectResponse)
    }

    /**
     * getIssues and getRecentIssues take the same arguments and give the same Response<Issue>
     * type; only the repository call chosen differs.
     */
    fun getIssues(
        map: Map<String, String>,
        issueResponse: (response: Response<Issue>) -> Unit
    ) {
        appRepository.getIssues(map, issueResponse)
    }

    /**
     * id picks a single issue, and the body type is IssueItem rather than the Issue returned by
     * getIssues.
     */
    fun getIssue(
        map: Map<String, String>,
        id: String,
        issueResponse: (response: Response<IssueItem>) -> Unit
    ) {
        appRepository.getIssue(map, id, issueResponse)
    }

    /**
     * Besides the JSON body, issueName and the list of local image Uris are forwarded; the
     * Response<Unit> callback carries only the status, with no body.
     */
    fun putIssue(
        map: Map<String, String>,
        id: String,
        issueObject: JsonObject,
        issueName: String,
        offlineImages: ArrayList<Uri>,
        issueResponse: (response: Response<Unit>) -> Unit
    ) {
        appRepository.putIssue(map, id, issueObject, issueName, offlineImages, issueResponse)
    }

    /**
     * tempId is forwarded with the new issue and its local images; the callback's NewIssue body
     * describes the issue the server created.
     */
    fun postIssue(
        map: Map<String, String>,
        issueObject: JsonObject,
        offlineImages: ArrayList<Uri>,
        tempId: String,
        issueResponse: (response: Response<NewIssue>) -> Unit
    ) {
        appRepository.postIssue(map, issueObject, offlineImages, tempId, issueResponse)
    }

    fun getSpaces(
        map: Map<String, String>,
        response: (response: Response<List<Space>>) -> Unit
    ) {
        appRepository.getSpaces(map, response)
    }

    fun getLocations(
        map: Map<String, String>,
        response: (response: Response<List<Location>>) -> Unit
    ) {
        appRepository.getLocations(map, response)
    }

    fun getUsers(
        map: Map<String, String>,
        usersResponse: (response: Response<List<User>>) -> Unit
    ) {
        appRepository.getUsers(map, usersResponse)
    }

    fun getRecentIssues(
        map: Map<String, String>,
        issueResponse: (response: Response<Issue>) -> Unit
    ) {
        appRepository.getRecentIssues(map, issueResponse)
    }

    /**
     * Unlike its neighbours, this returns the repository's LiveData for observers and reports
     * failures through a separate callback with the error text and numeric code.
     */
    fun getRecentTypes(
        map: Map<String, String>,
        errorResponse: (error: String, errorCode: Int) -> Unit
    ): LiveData<Type> = appRepository.getRecentTypes(map, errorResponse)


    fun getWorkSpaces(
        map: Map<String, String>,
        response: (response: Response<WorkSpace>) -> Unit
    ) {
        appRepository.getWorkSpaces(map, response)
    }

    fun getCurrentUser(
        response: (response: Response<User>) -> Unit
    ) {
        appRepository.getCurrentUser(response)
    }

    fun getIssueComments(
        map: Map<String, String>,
        issueId: String,
        commentsResponse: (response: Response<List<Comment>>) -> Unit
    ) {
        appRepository.getIssueComments(map, issueId, commentsResponse)
    }

    /**
     * The three comment posts differ only in images: none here, an array in
     * postIssueCommentImages, a single part in postIssueCommentImage; the caller builds every
     * multipart part.
     */
    fun postIssueComment(
        map: Map<String, String>,
        issueId: String,
        comment: MultipartBody.Part,
        commentResponse: (response: Response<Unit>) -> Unit
    ) {
        appRepository.postIssueComment(map, issueId, comment, commentResponse)
    }

    fun postIssueCommentImages(
        map: Map<String, String>,
        issueId: String,
        comment: MultipartBody.Part,
        images: Array<MultipartBody.Part>,
        commentResponse: (response: Response<Unit>) -> Unit
    ) {
        appRepository.postIssueCommentImages(map, issueId, comment, images, commentResponse)
    }

    fun postIssueCommentImage(
        map: Map<String, String>,
        issueId: String,
        comment: MultipartBody.Part,
        image: MultipartBody.Part,
        commentResponse: (response: Response<Unit>) -> Unit
    ) {
        appRepository.postIssueCommentImage(map, issueId, comment, image, commentResponse)
    }

    fun getPriorities(
        map: Map<String, String>,
        response: (response: Response<List<Priority>>) -> Unit
    ) {
        appRepository.getPriorities(map, response)
    }

    fun getStatuses(
        map: Map<String, String>,
        response: (response: Response<List<Status>>) -> Unit
    ) {
        appRepository.getStatuses(map, response)
    }

    fun getCategories(
        map: Map<String, String>,
        response: (response: Response<List<Category>>) -> Unit
    ) {
        appRepository.getCategories(map, response)
    }

    fun getFieldTypes(
        map: Map<String, String>,
        id: String,
        response: (response: Response<FieldTypeList>) -> Unit
    ) {
        appRepository.getFieldTypes(map, id, response)
    }

    fun getAssets(
        map: Map<String, String>,
        response: (response: Response<List<Asset>>) -> Unit
    ) {
        appRepository.getAssets(map, response)
    }

    /**
     * The url to test is passed apart from the map; the body type is ErrorResponse, and the caller
     * reads it from the Response.
     */
    fun testNewServer(
        map: Map<String, String>,
        url: String,
        response: (response: Response<ErrorResponse>) -> Unit
    ) {
        appRepository.testNewServer(map, url, response)
    }

    /**
     * The body stays a raw OkHttp ResponseBody, which the caller must read and close.
     */
    fun downloadFile(
        map: Map<String, String>,
        fileId: String,
        response: (response: Response<ResponseBody>) -> Unit
    ) {
        appRepository.downloadFile(map, fileId, response)
    }

    fun getIssueGroups(
        map: Map<String, String>,
        response: (response: Response<List<Group>>) -> Unit
    ) {
        appRepository.getIssueGroups(map, response)
    }

    /**
     * categoryId limits the groups to one category, unlike getIssueGroups, which takes only the
     * map.
     */
    fun getCategoryGroups(
        map: Map<String, String>,
        categoryId: String,
        response: (response: Response<List<Group>>) -> Unit
    ) {
        appRepository.getCategoryGroups(map, categoryId, response)
    }

    /**
     * There is no callback: it must be called from a coroutine, and any exception from the
     * repository call reaches the caller.
     */
    suspend fun postIssueAwait(map: Map<String, String>, issueObject: JsonObject): NewIssue {
        return appRepository.postIssueAwait(map, issueObject)
    }
}

/*
 * Declares the app's data contract. Three setter and getter pairs exchange LiveData for a type, an
 * issue and documents. Most remaining operations take a params map and deliver a Retrofit Response
 * to a callback supplied by the caller. getRecentTypes returns LiveData and reports errors
 * separately, and postIssueAwait suspends and returns its result directly.
 */
package com.lantavex.datasource

import androidx.lifecycle.LiveData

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
import com.google.gson.JsonObject

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response

interface AppDataSource {

    /**
     * The setter takes a LiveData rather than a Type, so callers exchange the stream itself
     * instead of a single value.
     */
    fun setType(type: LiveData<Type>)
    fun getType(): LiveData<Type>

    fun setIssue(issue: LiveData<Issue>)
    fun getIssue(): LiveData<Issue>

    fun setDocuments(documents: LiveData<Any>)
    fun getDocuments(): LiveData<Any>
    /**
     * Both getDocuments forms are typed LiveData<Any>, so observers must cast what they receive;
     * this one also takes a params map.
     */
    fun getDocuments(params: Map<String, String>): LiveData<Any>

    /**
     * Unlike the other calls, this one takes an explicit url, and its callback body is typed as
     * ErrorResponse rather than a success model.
     */
    fun testNewServer(params: Map<String, String>, url: String,
                      testResponse: (Response<ErrorResponse>) -> Unit)

    /**
     * Credentials and grant type go in as separate strings instead of the params map used
     * elsewhere.
     */
    fun authenticateUser(clientId: String, clientSecret: String, username: String, password: String, grantType: String,
                         authResponse: (Response<LoginResponse>) -> Unit)

    /**
     * The callback gets a raw ResponseBody, so reading the file bytes is left to the caller.
     */
    fun downloadFile(params: Map<String, String>, fileId: String,
                         downloadResponse: (Response<ResponseBody>) -> Unit)

    fun getSpaces(params: Map<String, String>, spacesResponse: (Response<List<Space>>) -> Unit)

    fun getProjects(params: Map<String, String>, projectResponse: (Response<Project>) -> Unit)

    fun getWorkSpaces(params: Map<String, String>, response: (Response<WorkSpace>) -> Unit)

    /**
     * Results arrive through the returned LiveData, while failures go to errorResponse as a
     * message and an integer code.
     */
    fun getRecentTypes(params: Map<String, String>, errorResponse: (errMessage: String, errorCode: Int) -> Unit): LiveData<Type>

    fun getIssueGroups(params: Map<String, String>, groupsResponse: (Response<List<Group>>) -> Unit)

    fun getCategories(params: Map<String, String>, categoriesResponse: (Response<List<Category>>) -> Unit)

    fun getCategoryGroups(params: Map<String, String>, categoryId: String, groupsResponse: (Response<List<Group>>) -> Unit)

    fun getLocations(params: Map<String, String>, locationsResponse: (Response<List<Location>>) -> Unit)

    fun getPriorities(params: Map<String, String>, prioritiesResponse: (Response<List<Priority>>) -> Unit)

    fun getStatuses(params: Map<String, String>, statusesResponse: (Response<List<Status>>) -> Unit)

    fun getUsers(params: Map<String, String>, usersResponse: (Response<List<User>>) -> Unit)

    fun getAssets(params: Map<String, String>, assetsResponse: (Response<List<Asset>>) -> Unit)

    fun getCurrentUser(response: (Response<User>) -> Unit)

    fun postIssue(params: Map<String, String>, issueObject: JsonObject, issueResponse: (Response<NewIssue>) -> Unit)

    /**
     * Returns the NewIssue body itself, so there is no Response status for the caller to inspect.
     */
    suspend fun postIssueAwait(params: Map<String, String>, issueObject: JsonObject): NewIssue

    fun postIssueComment(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, commentResponse: (Response<Unit>) -> Unit)

    fun postIssueCommentImage(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, image: MultipartBody.Part, commentResponse: (Response<Unit>) -> Unit)

    /**
     * The three comment posts differ only in attachments: none, one image part, or an array of
     * image parts.
     */
    fun postIssueCommentImages(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, images: Array<MultipartBody.Part>, commentResponse: (Response<Unit>) -> Unit)

    fun putIssue(params: Map<String, String>, id: String, issueObject: JsonObject, issueResponse: (Response<Unit>) -> Unit)

    fun getIssues(params: Map<String, String>, issueResponse: (Response<Issue>) -> Unit)

    /**
     * This overload fetches one IssueItem by id and is distinct from the no-argument getter of
     * LiveData<Issue>.
     */
    fun getIssue(params: Map<String, String>, id: String, issueResponse: (Response<IssueItem>) -> Unit)

    fun getRecentIssues(params: Map<String, String>, issueResponse: (Response<Issue>) -> Unit)

    fun getFieldTypes(params: Map<String, String>, typeId: String, fieldTypesResponse: (Response<FieldTypeList>) -> Unit)

    fun getIssueComments(params: Map<String, String>, id: String, commentsResponse: (Response<List<Comment>>) -> Unit)

}

/*
 * Wraps ApiService for the rest of the app. Most methods start a request and pass the caller's
 * callback to the private Call.enqueue extension, which delivers the raw Response.
 * getDocuments(params) and getRecentTypes instead return a new LiveData at once and fill it when
 * the answer arrives. postIssueAwait suspends rather than taking a callback. The type, issue and
 * documents holders have no link to any request: each getter returns whatever its setter last
 * stored.
 */
package com.lantavex.datasource

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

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
import com.lantavex.network.ApiService
import com.google.gson.JsonObject

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every request is enqueued, so its callback runs on the main thread (ApiService's callback
 * executor). A call that gets no answer (no connection, timeout) still reaches its callback, with
 * null in place of the Response.
 */
class AppDataSourceImpl(private val apiService: ApiService) : AppDataSource {

    /**
     * Each holder starts as an empty MutableLiveData with no value. A setter replaces the whole
     * object rather than its value, so anyone still observing the object an earlier getter
     * returned never sees what a later setter stores.
     */
    private var type: LiveData<Type> = MutableLiveData()
    private var issue: LiveData<Issue> = MutableLiveData()
    private var documents: LiveData<Any> = MutableLiveData()

    /**
     * Only the reference changes here; observers must read getType again to follow the new
     * LiveData.
     */
    override fun setType(type: LiveData<Type>) {
        this.type = type
    }

    override fun getType(): LiveData<Type> = type

    override fun setIssue(issue: LiveData<Issue>) {
        this.issue = issue
    }

    override fun getIssue(): LiveData<Issue> = issue

    override fun setDocuments(documents: LiveData<Any>) {
        this.documents = documents
    }

    override fun getDocuments(): LiveData<Any> = documents

    /**
     * The LiveData goes back before the request answers. It gets a value only when a response with
     * a non-null body arrives. A failed call, or an HTTP error whose body is null, leaves it
     * without any value, and the caller is not told.
     */
    override fun getDocuments(params: Map<String, String>): LiveData<Any> {
        val data = MutableLiveData<Any>()
        // postValue sets the value through the main looper whichever thread runs this callback.
        apiService.getDocuments(params).enqueue { response: Response<Any>? -> response?.body()?.let { data.postValue(it) } }
        return data
    }

    override fun testNewServer(params: Map<String, String>, url: String,
                               testResponse: (Response<ErrorResponse>) -> Unit) {
        apiService.testNewServer(params, url).enqueue(testResponse)
    }

    override fun authenticateUser(clientId: String, clientSecret: String, username: String, password: String, grantType: String,
                                  authResponse: (Response<LoginResponse>) -> Unit) {
        apiService.authenticateUser(clientId, clientSecret, username, password, grantType).enqueue(authResponse)
    }

    override fun downloadFile(params: Map<String, String>, fileId: String,
                              downloadResponse: (Response<ResponseBody>) -> Unit) {
        apiService.downloadFile(params, fileId).enqueue(downloadResponse)
    }

    override fun getSpaces(params: Map<String, String>, spacesResponse: (Response<List<Space>>) -> Unit) {
        apiService.getSpaces(params).enqueue(spacesResponse)
    }

    override fun getProjects(params: Map<String, String>, projectResponse: (Response<Project>) -> Unit) {
        apiService.getProjects(params).enqueue(projectResponse)
    }

    override fun getWorkSpaces(params: Map<String, String>, response: (Response<WorkSpace>) -> Unit) {
        apiService.getWorkSpaces(params).enqueue(response)
    }

    /**
     * Ends in one of three ways. No answer calls errorResponse("No connection to the server", 0).
     * A 2xx answer posts its body to the returned LiveData. Any other status, say 404, calls
     * errorResponse with the response's message and 404.
     */
    override fun getRecentTypes(params: Map<String, String>, errorResponse: (errMessage: String, errorCode: Int) -> Unit): LiveData<Type> {
        val data = MutableLiveData<Type>()
        apiService.getRecentTypes(params).enqueue { response: Response<Type>? ->
            when {
                // Code 0 lets callers tell a missing answer from a real HTTP status, which is
                // never 0.
                response == null -> errorResponse("No connection to the server", 0)
                // A successful answer with no body posts null, so observers can receive null.
                response.isSuccessful -> data.postValue(response.body())
                else -> errorResponse(response.message(), response.code())
            }
        }
        return data
    }

    override fun getIssueGroups(params: Map<String, String>, groupsResponse: (Response<List<Group>>) -> Unit) {
        apiService.getIssueGroups(params).enqueue(groupsResponse)
    }

    override fun getCategories(params: Map<String, String>, categoriesResponse: (Response<List<Category>>) -> Unit) {
        apiService.getCategories(params).enqueue(categoriesResponse)
    }

    override fun getCategoryGroups(params: Map<String, String>, categoryId: String, groupsResponse: (Response<List<Group>>) -> Unit) {
        apiService.getCategoryGroups(params, categoryId).enqueue(groupsResponse)
    }

    override fun getLocations(params: Map<String, String>, locationsResponse: (Response<List<Location>>) -> Unit) {
        apiService.getLocations(params).enqueue(locationsResponse)
    }

    override fun getPriorities(params: Map<String, String>, prioritiesResponse: (Response<List<Priority>>) -> Unit) {
        apiService.getPriorities(params).enqueue(prioritiesResponse)
    }

    override fun getStatuses(params: Map<String, String>, statusesResponse: (Response<List<Status>>) -> Unit) {
        apiService.getStatuses(params).enqueue(statusesResponse)
    }

    override fun getUsers(params: Map<String, String>, usersResponse: (Response<List<User>>) -> Unit) {
        apiService.getUsers(params).enqueue(usersResponse)
    }

    override fun getAssets(params: Map<String, String>, assetsResponse: (Response<List<Asset>>) -> Unit) {
        apiService.getAssets(params).enqueue(assetsResponse)
    }

    override fun getCurrentUser(response: (Response<User>) -> Unit) {
        apiService.getCurrentUser().enqueue(response)
    }

    override fun postIssue(params: Map<String, String>, issueObject: JsonObject, issueResponse: (Response<NewIssue>) -> Unit) {
        apiService.postIssue(params, issueObject).enqueue(issueResponse)
    }

    /**
     * There is no callback here, so the null-for-no-answer path of the private enqueue does not
     * apply. The caller suspends until the NewIssue comes back.
     */
    override suspend fun postIssueAwait(params: Map<String, String>, issueObject: JsonObject): NewIssue {
        return apiService.postIssueAwait(params, issueObject)
    }

    override fun postIssueComment(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, commentResponse: (Response<Unit>) -> Unit) {
        apiService.postIssueComment(params, issueId, comment).enqueue(commentResponse)
    }

    override fun postIssueCommentImage(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, image: MultipartBody.Part, commentResponse: (Response<Unit>) -> Unit) {
        apiService.postIssueCommentImage(params, issueId, comment, image).enqueue(commentResponse)
    }

    override fun postIssueCommentImages(params: Map<String, String>, issueId: String, comment: MultipartBody.Part, images: Array<MultipartBody.Part>, commentResponse: (Response<Unit>) -> Unit) {
        apiService.postIssueCommentImages(params, issueId, comment, images).enqueue(commentResponse)
    }

    override fun putIssue(params: Map<String, String>, id: String, issueObject: JsonObject, issueResponse: (Response<Unit>) -> Unit) {
        apiService.putIssue(params, id, issueObject).enqueue(issueResponse)
    }

    override fun getIssues(params: Map<String, String>, issueResponse: (Response<Issue>) -> Unit) {
        apiService.getIssues(params).enqueue(issueResponse)
    }

    /**
     * This overload shares its name with the getIssue() getter but is unrelated to it: it fetches
     * a single IssueItem by id and does not touch the stored issue LiveData.
     */
    override fun getIssue(params: Map<String, String>, id: String, issueResponse: (Response<IssueItem>) -> Unit) {
        apiService.getIssue(params, id).enqueue(issueResponse)
    }

    override fun getRecentIssues(params: Map<String, String>, issueResponse: (Response<Issue>) -> Unit) {
        apiService.getRecentIssues(params).enqueue(issueResponse)
    }

    override fun getFieldTypes(params: Map<String, String>, typeId: String, fieldTypesResponse: (Response<FieldTypeList>) -> Unit) {
        apiService.getFieldTypes(params, typeId).enqueue(fieldTypesResponse)
    }

    override fun getIssueComments(params: Map<String, String>, id: String, commentsResponse: (Response<List<Comment>>) -> Unit) {
        apiService.getIssueComments(params, id).enqueue(commentsResponse)
    }

    /**
     * Hands the Response to the callback; on a failure (no answer) the callback gets null, which
     * callers that declare a nullable Response check for.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Call<T>.enqueue(response: (Response<T>) -> Unit) {
        // Turns Retrofit's two-method Callback into the single lambda that every wrapper above
        // passes in.
        enqueue(object : Callback<T> {
            // onResponse fires for any HTTP status, errors included, so callbacks check
            // isSuccessful or code themselves.
            override fun onResponse(call: Call<T>, result: Response<T>) = response(result)

            // The cast makes the callback accept a nullable Response so null can be handed over.
            // Every callback passed through this extension must therefore handle a null Response,
            // whatever type its parameter declares.
            override fun onFailure(call: Call<T>, t: Throwable) = (response as (Response<T>?) -> Unit)(null)
        })
    }

}

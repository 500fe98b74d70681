/*
 * Declares the app's data operations as one interface: authentication, server probing, users,
 * workspaces, projects, assets, issues, comments, issue fields and file download. Nearly every
 * call takes an authHeaderMap of request headers and hands its outcome to a callback as a Retrofit
 * Response, so callers read the status code and body themselves instead of getting a return value.
 * The exceptions are getCurrentUser, which takes no header map, getRecentTypes, which also returns
 * LiveData, and postIssueAwait, a suspend function. RepositoryModule binds the interface to
 * AppRepositoryImpl as a singleton.
 */
package com.lantavex.repository

import android.net.Uri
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

/**
 * Callers depend only on this contract, and RepositoryModule supplies AppRepositoryImpl for it, so
 * any method added here has to be implemented there too.
 */
interface AppRepository {

    // Authentication
    fun authenticateUser(clientId: String, clientSecret: String, username: String, password: String, grantType: String, response: (Response<LoginResponse>) -> Unit
    )

    /**
     * Probes a server at the given url; the callback is typed ErrorResponse, so even a success is
     * read as that shape.
     */
    fun testNewServer(authHeaderMap: Map<String, String>, url: String, response: (Response<ErrorResponse>) -> Unit
    )

    // Current User
    fun getCurrentUser(response: (Response<User>) -> Unit)
    /**
     * Unlike the other lookups, this returns LiveData<Type> and also reports through a callback
     * taking a String and an Int instead of a Response; the signature does not say what those two
     * values carry.
     */
    fun getRecentTypes(authHeaderMap: Map<String, String>, response: (String, Int) -> Unit): LiveData<Type>

    // Users
    fun getUsers(authHeaderMap: Map<String, String>, response: (Response<List<User>>) -> Unit)

    // Workspaces / Projects
    fun getWorkSpaces(authHeaderMap: Map<String, String>, response: (Response<WorkSpace>) -> Unit)
    fun getProjects(authHeaderMap: Map<String, String>, response: (Response<Project>) -> Unit)

    // Assets
    fun getAssets(authHeaderMap: Map<String, String>, assetsResponse: (Response<List<Asset>>) -> Unit)

    // Issue Groups
    fun getIssueGroups(authHeaderMap: Map<String, String>, response: (Response<List<Group>>) -> Unit)
    /**
     * Returns the same Group list type as getIssueGroups but takes a categoryId as its key.
     */
    fun getCategoryGroups(authHeaderMap: Map<String, String>, categoryId: String, response: (Response<List<Group>>) -> Unit)

    // Issues
    fun getRecentIssues(authHeaderMap: Map<String, String>, response: (Response<Issue>) -> Unit)
    /**
     * getRecentIssues and getIssues share the Issue response type, while getIssue below fetches a
     * single IssueItem by its id.
     */
    fun getIssues(authHeaderMap: Map<String, String>, response: (Response<Issue>) -> Unit)
    fun getIssue(authHeaderMap: Map<String, String>, issueId: String, response: (Response<IssueItem>) -> Unit)
    /**
     * Creates an issue together with locally stored images; tempId is passed as a single
     * String.
     */
    fun postIssue(authHeaderMap: Map<String, String>, issue: JsonObject, offlineImages: ArrayList<Uri>, tempId: String, response: (Response<NewIssue>) -> Unit)
    /**
     * Suspend counterpart to postIssue that takes no images or tempId and returns NewIssue
     * directly, so there is no Response whose status code a caller could inspect.
     */
    suspend fun postIssueAwait(authHeaderMap: Map<String, String>, issue: JsonObject): NewIssue
    /**
     * Argument order differs from postIssue: issueName comes before offlineImages here.
     */
    fun putIssue(authHeaderMap: Map<String, String>, issueId: String, issue: JsonObject, issueName: String, offlineImages: ArrayList<Uri>, response: (Response<Unit>) -> Unit)

    // Issue Comments
    fun getIssueComments(authHeaderMap: Map<String, String>, issueId: String, response: (Response<List<Comment>>) -> Unit)
    /**
     * These three posts differ only in attachments: none, one image Part, or an array of image
     * Parts. Each sends the comment as a MultipartBody.Part and reports a Response<Unit> with no
     * body to read. FileUtils.contentUriToMultipartBody builds image parts of this kind.
     */
    fun postIssueComment(authHeaderMap: Map<String, String>, issueId: String, comment: MultipartBody.Part, response: (Response<Unit>) -> Unit)
    fun postIssueCommentImage(authHeaderMap: Map<String, String>, issueId: String, comment: MultipartBody.Part, image: MultipartBody.Part, response: (Response<Unit>) -> Unit)
    fun postIssueCommentImages(authHeaderMap: Map<String, String>, issueId: String, comment: MultipartBody.Part, images: Array<MultipartBody.Part>, response: (Response<Unit>) -> Unit)

    // Issue Fields
    fun getCategories(authHeaderMap: Map<String, String>, categoriesResponse: (Response<List<Category>>) -> Unit)
    fun getPriorities(authHeaderMap: Map<String, String>, response: (Response<List<Priority>>) -> Unit)
    /**
     * Field types are requested per type id, unlike the other field lookups, which take no key.
     */
    fun getFieldTypes(authHeaderMap: Map<String, String>, typeId: String, response: (Response<FieldTypeList>) -> Unit)
    fun getStatuses(authHeaderMap: Map<String, String>, response: (Response<List<Status>>) -> Unit)
    fun getSpaces(authHeaderMap: Map<String, String>, response: (Response<List<Space>>) -> Unit)
    fun getLocations(authHeaderMap: Map<String, String>, response: (Response<List<Location>>) -> Unit)

    // Files
    fun downloadFile(authHeaderMap: Map<String, String>, fileId: String, response: (Response<ResponseBody>) -> Unit)
}

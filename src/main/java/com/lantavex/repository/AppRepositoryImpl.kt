/*
 * Routes every AppRepository call either to the remote AppDataSource or to the local AppDatabase.
 * Most read methods check NetworkUtils.hasInternetAccess at call time. Online, they forward the
 * header map and callback unchanged. Offline, they pull keys such as "clientname", "projectId" or
 * "Pagination" out of the same map and answer the callback with a Response.success built from DAO
 * queries. Creating or editing an issue offline does not reach the server: the request is stored
 * as an OfflineChange row through changeDao. Authentication, comments, downloads and a few other
 * calls always go to the data source with no offline branch.
 */
package com.lantavex.repository

import android.net.Uri
import androidx.lifecycle.LiveData
import com.lantavex.database.AppDatabase
import com.lantavex.datasource.AppDataSource
import com.lantavex.models.User
import com.lantavex.models.database.OfflineChange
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
import com.lantavex.util.IssueUtils
import com.lantavex.util.NetworkUtils
import com.lantavex.util.PAGINATION_SIZE
import com.google.gson.JsonObject
import javax.inject.Inject
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Both dependencies are injected and the class keeps no state of its own, so each result depends
 * only on connectivity at call time, the arguments and the database contents.
 */
class AppRepositoryImpl @Inject
constructor(private val appDataSource: AppDataSource,
            private val appDatabase: AppDatabase) : AppRepository {

    override fun authenticateUser(clientId: String,
                                  clientSecret: String,
                                  username: String,
                                  password: String,
                                  grantType: String,
                                  authResponse: (Response<LoginResponse>) -> Unit) {
        // There is no offline branch, so authentication always goes to the data source and the
        // callback gets whatever response it produces.
        appDataSource.authenticateUser(clientId, clientSecret, username, password, grantType, authResponse)
    }

    override fun getProjects(map: Map<String, String>, projectResponse: (Response<Project>) -> Unit) {
        NetworkUtils.run {
            // run makes NetworkUtils the receiver, so this.hasInternetAccess is read from
            // NetworkUtils once per call. The branch chosen here is not revisited if connectivity
            // changes later.
            if (this.hasInternetAccess) {
                appDataSource.getProjects(map, projectResponse)
            } else {
                // Offline, "clientname" must be in the header map, and the !! throws
                // NullPointerException without it. "Pagination" is optional and chooses between
                // paged and full results.
                getProjectsDatabase(map["clientname"]!!, map["Pagination"], projectResponse)
            }
        }

    }

    // Fills a Project container from the workspace's stored rows and hands it to the callback as a
    // success, synchronously on the calling thread.
    private fun getProjectsDatabase(workspaceName: String,
                                    pagination: String?,
                                    projectResponse: (Response<Project>) -> Unit) {
        var projects = Project()
        // The let block returns addAll's Boolean, which is never null, so the run branch fires
        // only when pagination itself is null. An empty page still counts as handled.
        pagination?.let {
            projects.addAll(appDatabase.projectDao().getProjects(workspaceName, getOffset(it)))
        } ?: run {
            projects.addAll(appDatabase.projectDao().getProjects(workspaceName))
        }
        projectResponse(Response.success(projects))
    }

    override fun getIssues(map: Map<String, String>,
                           issueResponse: (Response<Issue>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getIssues(map, issueResponse)
            } else {
                // Offline, "projectId" is mandatory and !! throws without it, while "filter" and
                // "Pagination" may be absent.
                getIssuesDatabase(map["projectId"]!!, map["filter"], map["Pagination"], issueResponse)
            }
        }
    }

    private fun getIssuesDatabase(projectId: String,
                                  filter: String?,
                                  pagination: String?,
                                  issueResponse: (Response<Issue>) -> Unit) {
        // One timestamp in milliseconds is taken before any query, so every expiry-based filter
        // compares against the same instant.
        val currentTimestamp = System.currentTimeMillis()
        // Filter values "1" to "5" each pick a fixed DAO query that receives no offset, so
        // Pagination has no effect for them. Any other value, including null, falls through to
        // getIssues. For example, filter "4" calls getOpenedExpired(projectId, currentTimestamp),
        // while filter null with a Pagination value calls the offset overload.
        var issues: List<IssueItem> = when (filter) {
            "1" -> appDatabase.issueDao().getCreatedByMe(projectId)
            "2" -> appDatabase.issueDao().getOpenedExpiredCreatedByMe(projectId, currentTimestamp)
            "3" -> appDatabase.issueDao().getAssignedToMe(projectId)
            "4" -> appDatabase.issueDao().getOpenedExpired(projectId, currentTimestamp)
            "5" -> appDatabase.issueDao().getOpenedExpiredAssignedToMe(projectId, currentTimestamp)
            else -> {
                pagination?.let {
                    appDatabase.issueDao().getIssues(projectId, getOffset(it))
                } ?: run {
                    appDatabase.issueDao().getIssues(projectId)
                }
            }
        }
        // The DAO list is added into an Issue container because the callback's Response type is
        // Issue rather than a plain List.
        val issuesResponse = Issue()
        issuesResponse.addAll(issues)
        issueResponse(Response.success(issuesResponse))
    }

    override fun getIssue(map: Map<String, String>,
                          id: String,
                          issueResponse: (Response<IssueItem>) -> Unit) {
        // A single-issue fetch has no offline branch and always goes to the data source.
        appDataSource.getIssue(map, id, issueResponse)
    }

    override fun putIssue(map: Map<String, String>,
                          id: String,
                          issueObject: JsonObject,
                          issueName: String,
                          offlineImages: ArrayList<Uri>,
                          issueResponse: (Response<Unit>) -> Unit) {
        NetworkUtils.run {
            // Both conditions must hold for the edit to be sent. With internet access but an id
            // that IssueUtils.isTempId accepts, the edit is still queued locally instead of sent.
            if (this.hasInternetAccess && !IssueUtils.isTempId(id)) {
                appDataSource.putIssue(map, id, issueObject, issueResponse)
            } else {
                // Only the offline path uses issueName and offlineImages. The online call passes
                // neither to the data source.
                putIssueDatabase(map, id, issueObject, issueName, offlineImages, issueResponse)
            }
        }
    }

    // Records the edit as an OfflineChange row and reports the outcome through the callback on the
    // calling thread, after the insert returns.
    private fun putIssueDatabase(map: Map<String, String>,
                                 issueId: String,
                                 issueObject: JsonObject,
                                 issueName: String,
                                 offlineImages: ArrayList<Uri>,
                                 issueResponse: (Response<Unit>) -> Unit) {
        // The change is only queued when issueName is not empty, because it is stored as
        // name. With an empty name nothing is written.
        if (issueName.isNotEmpty()) {
            // Edits and creations share type "Issue". tempId holds the issue id here and the
            // temporary id when an issue is created offline.
            appDatabase.changeDao().insertAll(OfflineChange(
                projectId = map["projectId"]!!,
                type = "Issue",
                tempId = issueId,
                headerMap = map,
                issueJson = issueObject,
                time = System.currentTimeMillis(),
                name = issueName,
                offlineImages = offlineImages
            ))
            // Callers see a success with a null body even though nothing reached the server. The
            // queued row is the only record of the edit.
            issueResponse(Response.success(null))
        } else {
            // The 400 status and plain-text body are produced locally, so a caller cannot tell
            // this from a server rejection by status code alone.
            issueResponse(Response.error(400, "issueName is empty".toResponseBody()))
        }
    }

    override fun postIssue(map: Map<String, String>,
                           issueObject: JsonObject,
                           offlineImages: ArrayList<Uri>,
                           tempId: String,
                           issueResponse: (Response<NewIssue>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                // Online, offlineImages and tempId are dropped. Only the map and the JSON body
                // reach the data source.
                appDataSource.postIssue(map, issueObject, issueResponse)
            } else {
                postIssueDatabase(map, issueObject, offlineImages, tempId, issueResponse)
            }
        }
    }

    // Queues a new issue under the caller's tempId. A later putIssue with that same id writes
    // another row carrying the same tempId value.
    private fun postIssueDatabase(map: Map<String, String>,
                                  issueObject: JsonObject,
                                  offlineImages: ArrayList<Uri>,
                                  tempId: String,
                                  issueResponse: (Response<NewIssue>) -> Unit) {
        // An empty tempId is rejected before the JSON body is read, so a body without "Name" does
        // not throw in that case.
        if (tempId.isNotEmpty()) {
            // The body must contain a "Name" string. It becomes the name of the queued
            // change.
            val issueName = issueObject.get("Name").asString
            appDatabase.changeDao().insertAll(OfflineChange(
                projectId = map["projectId"]!!,
                type = "Issue",
                tempId = tempId,
                headerMap = map,
                issueJson = issueObject,
                time = System.currentTimeMillis(),
                name = issueName,
                offlineImages = offlineImages
            ))
            // The success body is a NewIssue built from an empty string, so callers get a success
            // without any value returned by the server.
            issueResponse(Response.success(NewIssue("")))
        } else {
            // Follows the same local 400 convention as putIssueDatabase, with the reason sent as a
            // plain-text body.
            issueResponse(Response.error(400, "TempId is empty".toResponseBody()))
        }
    }

    override fun getSpaces(map: Map<String, String>,
                           spacesResponse: (Response<List<Space>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getSpaces(map, spacesResponse)
            } else {
                // Offline lookups of spaces, users and assets use the "clientname" value, while
                // locations, issues, priorities, statuses and categories use "projectId". In each
                // case the key is required and !! throws without it.
                getSpacesDatabase(map["clientname"]!!, spacesResponse)
            }
        }
    }

    private fun getSpacesDatabase(workspaceName: String,
                                  spacesResponse: (Response<List<Space>>) -> Unit) {
        // The DAO's list is sent as the success body unchanged, so an empty list is still a
        // success.
        val spaces = appDatabase.spaceDao().getSpaces(workspaceName)
        println("Space list size: " + spaces.size)
        spacesResponse(Response.success(spaces))
    }

    override fun getLocations(map: Map<String, String>,
                              locationsResponse: (Response<List<Location>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getLocations(map, locationsResponse)
            } else {
                getLocationsDatabase(map["projectId"]!!, locationsResponse)
            }
        }
    }

    private fun getLocationsDatabase(projectId: String,
                                     locationsResponse: (Response<List<Location>>) -> Unit) {
        locationsResponse(Response.success(appDatabase.locationDao().getLocations(projectId)))
    }

    override fun getUsers(map: Map<String, String>,
                          usersResponse: (Response<List<User>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getUsers(map, usersResponse)
            } else {
                getUsersDatabase(map["clientname"]!!, usersResponse)
            }
        }
    }

    private fun getUsersDatabase(workspaceName: String,
                                 usersResponse: (Response<List<User>>) -> Unit) {
        usersResponse(Response.success(appDatabase.userDao().getUsers(workspaceName)))
    }

    override fun getRecentIssues(map: Map<String, String>,
                                 issueResponse: (Response<Issue>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getRecentIssues(map, issueResponse)
            } else {
                // Offline recent issues are read per project, with no paging applied at this
                // level.
                getRecentIssuesDatabase(map["projectId"]!!, issueResponse)
            }
        }
    }

    private fun getRecentIssuesDatabase(projectId: String,
                                        issueResponse: (Response<Issue>) -> Unit) {
        // The DAO query decides which rows count as recent. Here they are only wrapped in an Issue
        // to match the callback type.
        val issues = appDatabase.issueDao().getRecentIssues(projectId)
        val recentIssues = Issue()
        recentIssues.addAll(issues)
        issueResponse(Response.success(recentIssues))
    }

    override fun getRecentTypes(map: Map<String, String>,
                                errorResponse: (String, Int) -> Unit): LiveData<Type> {
        // Unlike the callback methods, this one returns the data source's LiveData directly and
        // reports failures through errorResponse as a String and an Int. It has no offline branch.
        return appDataSource.getRecentTypes(map, errorResponse)
    }

    override fun getWorkSpaces(map: Map<String, String>,
                               response: (Response<WorkSpace>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getWorkSpaces(map, response)
            } else {
                // This is the only offline lookup that takes no key from the map, so it works
                // without any header values.
                getWorkspacesDatabase(response)
            }
        }
    }

    private fun getWorkspacesDatabase(workspaceResponse: (Response<WorkSpace>) -> Unit) {
        val workspaces = WorkSpace()
        // Every stored workspace row is returned, with no filtering by client name.
        workspaces.addAll(appDatabase.workspaceDao().getWorkspaces())
        workspaceResponse(Response.success(workspaces))
    }

    override fun getCurrentUser(response: (Response<User>) -> Unit) {
        appDataSource.getCurrentUser(response)
    }

    override fun getIssueComments(map: Map<String, String>,
                                  issueId: String,
                                  commentsResponse: (Response<List<Comment>>) -> Unit) {
        // Reading and posting comments go straight to the data source, with no connectivity check
        // in this class.
        appDataSource.getIssueComments(map, issueId, commentsResponse)
    }

    override fun postIssueComment(map: Map<String, String>,
                                  issueId: String,
                                  comment: MultipartBody.Part,
                                  commentResponse: (Response<Unit>) -> Unit) {
        appDataSource.postIssueComment(map, issueId, comment, commentResponse)
    }

    // The three comment-posting methods differ only in the attachments they forward: none, an
    // array of image parts, or a single image part.
    override fun postIssueCommentImages(map: Map<String, String>,
                                        issueId: String,
                                        comment: MultipartBody.Part,
                                        images: Array<MultipartBody.Part>,
                                        commentResponse: (Response<Unit>) -> Unit) {
        appDataSource.postIssueCommentImages(map, issueId, comment, images, commentResponse)
    }

    override fun postIssueCommentImage(map: Map<String, String>,
                                       issueId: String,
                                       comment: MultipartBody.Part,
                                       image: MultipartBody.Part,
                                       commentResponse: (Response<Unit>) -> Unit) {
        appDataSource.postIssueCommentImage(map, issueId, comment, image, commentResponse)
    }

    override fun getPriorities(map: Map<String, String>,
                               prioritiesResponse: (Response<List<Priority>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getPriorities(map, prioritiesResponse)
            } else {
                getPrioritiesDatabase(map["projectId"]!!, prioritiesResponse)
            }
        }
    }

    private fun getPrioritiesDatabase(projectId: String,
                                      prioritiesResponse: (Response<List<Priority>>) -> Unit) {
        // Priorities, statuses and categories all come from the project's issue-details record. If
        // none is stored, the safe call yields null and the callback still gets a success with a
        // null body, so callers must handle a null list.
        prioritiesResponse(Response.success(appDatabase.issueDetailsDao().getIssueDetails(projectId)?.priorities))
    }

    override fun getStatuses(map: Map<String, String>,
                             statusesResponse: (Response<List<Status>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getStatuses(map, statusesResponse)
            } else {
                getStatusesDatabase(map["projectId"]!!, statusesResponse)
            }
        }
    }

    private fun getStatusesDatabase(projectId: String,
                                    statusesResponse: (Response<List<Status>>) -> Unit) {
        val issueDetails = appDatabase.issueDetailsDao().getIssueDetails(projectId)
        println("Statuses: ${issueDetails?.statuses}")
        statusesResponse(Response.success(issueDetails?.statuses))
    }

    override fun getCategories(map: Map<String, String>,
                               categoriesResponse: (Response<List<Category>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getCategories(map, categoriesResponse)
            } else {
                getCategoriesDatabase(map["projectId"]!!, categoriesResponse)
            }
        }
    }

    private fun getCategoriesDatabase(projectId: String,
                                      categoriesResponse: (Response<List<Category>>) -> Unit) {
        categoriesResponse(Response.success(appDatabase.issueDetailsDao().getIssueDetails(projectId)?.categories))
    }

    override fun getFieldTypes(map: Map<String, String>,
                               id: String,
                               fieldTypesResponse: (Response<FieldTypeList>) -> Unit) {
        // Online, the id argument is sent. Offline, only projectId is read from the map and id is
        // ignored.
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getFieldTypes(map, id, fieldTypesResponse)
            } else {
                getFieldTypesDatabase(map["projectId"]!!, fieldTypesResponse)
            }
        }
    }

    private fun getFieldTypesDatabase(projectId: String,
                                      fieldTypesResponse: (Response<FieldTypeList>) -> Unit) {
        appDatabase.issueDetailsDao().getIssueDetails(projectId)
        fieldTypesResponse(Response.success(null))
    }

    override fun getAssets(map: Map<String, String>, assetsResponse: (Response<List<Asset>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getAssets(map, assetsResponse)
            } else {
                getAssetsDatabase(map["clientname"]!!, map["Pagination"], assetsResponse)
            }
        }
    }

    private fun getAssetsDatabase(workspaceName: String,
                                  pagination: String?,
                                  assetsResponse: (Response<List<Asset>>) -> Unit) {
        // Offline assets come from componentDao. The paged query runs when Pagination is present,
        // and the elvis also falls back to the full query if the paged call yields null.
        val data = pagination?.let { appDatabase.componentDao().getComponents(workspaceName, getOffset(it)) }
            ?: appDatabase.componentDao().getComponents(workspaceName)
        assetsResponse(Response.success(data))
    }

    override fun testNewServer(map: Map<String, String>,
                               url: String,
                               testResponse: (Response<ErrorResponse>) -> Unit) {
        // Server testing, file download and issue groups are pass-throughs to the data source,
        // with no offline branch.
        appDataSource.testNewServer(map, url, testResponse)
    }

    override fun downloadFile(map: Map<String, String>,
                              fileId: String,
                              response: (Response<ResponseBody>) -> Unit) {
        appDataSource.downloadFile(map, fileId, response)
    }

    override fun getIssueGroups(map: Map<String, String>,
                                groupsResponse: (Response<List<Group>>) -> Unit) {
        appDataSource.getIssueGroups(map, groupsResponse)
    }

    override fun getCategoryGroups(map: Map<String, String>,
                                   categoryId: String,
                                   groupsResponse: (Response<List<Group>>) -> Unit) {
        NetworkUtils.run {
            if (this.hasInternetAccess) {
                appDataSource.getCategoryGroups(map, categoryId, groupsResponse)
            } else {
                // The offline lookup is keyed by categoryId alone and never reads the map, so no
                // header key is required.
                getCategoryGroupsDatabase(categoryId, groupsResponse)
            }
        }
    }

    private fun getCategoryGroupsDatabase(categoryId: String,
                                           groupsResponse: (Response<List<Group>>) -> Unit) {
        // If no entry is stored for the category, the safe call gives a null body inside a
        // success, as with the issue-details lookups.
        val groups = appDatabase.categoryGroupsDao().getCategoryGroups(categoryId)?.categoryGroups
        groupsResponse(Response.success(groups))
    }

    // Page number is read between ':' and ','; each page holds 50 items
    private fun getOffset(pagination: String): Int {
        // Takes the text after the first ':' up to the first ',', trims it, converts it to Int and
        // multiplies by PAGINATION_SIZE. For example, "page: 3, size" yields "3", giving an offset
        // of 3 * PAGINATION_SIZE. With no ',' the end index is -1 and substring throws. A
        // non-numeric slice makes toInt throw NumberFormatException. With no ':' the slice starts
        // at index 0.
        return pagination.substring(pagination.indexOf(":") + 1, pagination.indexOf(",")).trim().toInt() * PAGINATION_SIZE
    }

    // This is the only suspending method. It returns the created NewIssue straight from the data
    // source and has no offline branch, so nothing is queued when the call fails.
    override suspend fun postIssueAwait(map: Map<String, String>, issueObject: JsonObject): NewIssue {
        return appDataSource.postIssueAwait(map, issueObject)
    }
}

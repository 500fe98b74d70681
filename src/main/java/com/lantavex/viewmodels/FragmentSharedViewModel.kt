/*
 * Holds the state that several fragments share: the chosen workspace, project and issue, lists
 * loaded from the server, paging counters, and offline and sync flags, some of it exposed as
 * LiveData for observers. Most get*List methods start an IO coroutine that calls a fetch helper,
 * which sends a request with a header map built by getHeader and stores the result in a field or
 * posts it to LiveData. Clearing a selection cascades, since resetSelectedWorkspace calls
 * resetSelectedProject, which calls resetSelectedIssue. checkInternetAccess sets isOfflineMode,
 * which changes the filter headers getHeader builds and whether updateOfflineIssue writes to the
 * local database. Synchronization reads syncList, which initDatabase fills, and reaches its
 * entries by fixed positions.
 */
package com.lantavex.viewmodels

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lantavex.database.AppDatabase
import com.lantavex.models.IssueField
import com.lantavex.models.IssuesSlider
import com.lantavex.models.SyncModel
import com.lantavex.models.User
import com.lantavex.models.database.OfflineComponent
import com.lantavex.models.database.OfflineIssue
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.issuegroup.Group
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.Comment
import com.lantavex.models.responses.issues.FieldTypeList
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.models.responses.issues.Location
import com.lantavex.models.responses.issues.Priority
import com.lantavex.models.responses.issues.Space
import com.lantavex.models.responses.issues.Status
import com.lantavex.models.responses.project.ProjectItem
import com.lantavex.models.responses.types.TypeItem
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.lantavex.presentation.fragments.WorkspaceFragment
import com.lantavex.repository.AppRepository
import com.lantavex.util.DateUtils
import com.lantavex.util.IssueUtils
import com.lantavex.util.NetworkUtils
import com.lantavex.util.PAGINATION_SIZE
import com.lantavex.util.PrefsUtils
import com.lantavex.util.notifyObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Date

/**
 * The repository and database are handed to BaseViewModel; this class reaches the database through
 * appDatabase.
 */
class FragmentSharedViewModel(appRepository: AppRepository, appDatabase: AppDatabase) :
    BaseViewModel(appRepository, appDatabase) {

    /**
     * One entry per sync category. startSynchronization and SyncComponentsTask index it by
     * position, so stored rows must keep the default order built in initDatabase: Components at 1,
     * Spaces at 2, Users at 4, Locations at 5, Issues at 6.
     */
    var syncList: ArrayList<SyncModel> = arrayListOf()
    var selectedIssue: IssueItem? = null
    var refreshIssueList = false
    /**
     * Read with !! in getHeader and updateOfflineIssue; it starts as false, so it is non-null
     * unless something sets it to null.
     */
    val isOfflineMode = MutableLiveData(false)
    val offlineChangesExist = MutableLiveData(false)
    /**
     * Holds the id of the IssuesSlider last passed to onFilterIssues; resetSelectedProject sets it
     * back to 0.
     */
    var issueFilterId = 0
    val isLoading = MutableLiveData(false)
    var isIssuesLoading = false
    var isProjectsLoading = false
    /**
     * Index of the next page to request; fetchProjectsList raises projectsPage after each
     * successful page, and onFilterIssues and the reset methods set these back to 0.
     */
    var issuesPage = 0
    var projectsPage = 0
    var componentPage = 0
    val users = arrayListOf<User>()
    var user: User? = null
    val recentTypes = MutableLiveData<ArrayList<TypeItem>>()
    /**
     * Receives the HTTP status code of failed responses, or 1 when the recent issues come back
     * empty.
     */
    val hasErrorCode = MutableLiveData(0)
    /**
     * Form rows built from issue groups; getIssueGroupWithCompletion empties it before each fetch.
     */
    var groupList = ArrayList<IssueField>()
    var requiredFields: Map<String, String> = mutableMapOf()
    /**
     * Filled by addIssueFields through fetchCategoryGroupList; isCategoryGroupsChanged is posted
     * true only after the field type lists requested for it have answered.
     */
    val categoryGroupList = ArrayList<IssueField>()
    val isCategoryGroupsChanged = MutableLiveData(false)
    var isFieldTypeListsChanged = MutableLiveData(false)
    val issuesScreenTitle = MutableLiveData("All")
    /**
     * Filter key that onFilterIssues sets for getHeader, either one of the keys listed there or an
     * empty string.
     */
    var issueFilter: String = ""
    val issues = MutableLiveData<ArrayList<IssueItem>>()
    val recentIssues = MutableLiveData(arrayListOf<IssueItem>())
    /**
     * Images for the issue being edited offline; updateOfflineIssue stores offlineImages with the
     * OfflineIssue, and resetSelectedIssue clears both lists.
     */
    val offlineImages = arrayListOf<Uri>()
    val newOfflineImages = arrayListOf<Uri>()
    val workSpaces = MutableLiveData(arrayListOf<WorkSpaceItem>())
    var selectedWorkspaceItem: WorkSpaceItem? = null
    /**
     * First letters of the section headers that addLettersToList inserts, in list order.
     */
    val workspaceIndexList = arrayListOf<String>()
    val projects = MutableLiveData(arrayListOf<ProjectItem>())

    /**
     * getStatusId, getPriorityId, getCategoryId and the colour getters look names up in these
     * lists.
     */
    val priorities = arrayListOf<Priority>()
    val statuses = arrayListOf<Status>()
    val categories = arrayListOf<Category>()
    val fieldTypeLists = arrayListOf<FieldTypeList>()
    var selectedProjectItem: ProjectItem? = null

    val spaces = arrayListOf<Space>()
    val locations = arrayListOf<Location>()
    val recentComponents = MutableLiveData(arrayListOf<Asset>())
    val components = MutableLiveData(arrayListOf<Asset>())
    val comments = MutableLiveData<List<Comment>>()
    val imageComments = MutableLiveData<ArrayList<Comment>>()

    /**
     * syncList stays empty until the coroutine finishes. When the table has no rows, the eight
     * default entries are created and each one is written to the table as it is built.
     */
    fun initDatabase() {
        if (syncList.isEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val list = appDatabase.syncDao().getSync()
                val newSyncList = if (list.isNotEmpty()) {
                    ArrayList(list)
                } else {
                    arrayListOf(
                        SyncModel("Floors"),
                        SyncModel("Components", 0L, 0, 0, false, false),
                        SyncModel("Spaces"),
                        SyncModel("Assessments"),
                        SyncModel("Users"),
                        SyncModel("Locations"),
                        SyncModel("Issues"),
                        SyncModel("Documents")
                    ).onEach { appDatabase.syncDao().insertAll(it) }
                }
                syncList = newSyncList
            }
        }
    }

    /**
     * Stores the current user, whose id the online filters in getHeader use, and saves its name in
     * preferences under "user_name", with a null name saved as an empty string.
     */
    fun getUser() {
        getCurrentUser { response: Response<User>? ->
            response?.body()?.let { currentUser ->
                user = currentUser
                PrefsUtils().putString("user_name", currentUser.name ?: "")
                println("Name saved: ${user?.name}")
            }
        }
    }


    /**
     * Example: a slider with id 3 gives "assigned_to_me", its name becomes the screen title,
     * paging restarts at 0 and the issues load again. An id with no branch gives an empty filter,
     * so getHeader adds no filter header.
     */
    fun onFilterIssues(issueSlider: IssuesSlider) {
        // Empties the current list in place, which does not notify observers of issues.
        issues.value?.clear()
        issuesScreenTitle.value = issueSlider.name
        issuesPage = 0
        issueFilterId = issueSlider.id
        issueFilter = when (issueSlider.id) {
            1 -> {
                "created_by_me"
            }
            2 -> {
                "opened_expired_by_me"
            }
            3 -> {
                "assigned_to_me"
            }
            4 -> {
                "opened_expired"
            }
            5 -> {
                "opened_expired_to_me"
            }
            else -> {
                ""
            }
        }
        getIssueList()
    }

    private fun getIssueList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchIssueList()
        }
    }

    fun getRecentIssuesList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchRecentIssuesList()
        }
    }

    /**
     * groupList is cleared at once on the caller's thread, so rows from an earlier fetch are not
     * mixed into the new ones.
     */
    fun getIssueGroupWithCompletion(completion: (() -> Unit)) {
        groupList.clear()
        viewModelScope.launch(Dispatchers.IO) {
            fetchIssueGroups(completion)
        }
    }

    fun getIssueGroupList() {
        getIssueGroupWithCompletion {}
    }

    fun getCategoryGroupList(categoryId: String, completion: (() -> Unit)) {
        viewModelScope.launch(Dispatchers.IO) {
            fetchCategoryGroupList(categoryId, completion)
        }
    }

    /**
     * A page of -1 leaves out the Pagination header, and an empty filter adds no filter header.
     */
    fun getHeader(name: String) = getHeader(name, -1, "")

    fun getHeader(name: String, page: Int, filter: String) =
        getHeader(name, page, filter, "")

    /**
     * Builds the request headers for a resource name. Example: online, with a project selected,
     * ("issues", 2, "assigned_to_me") gives clientname, projectId, the issue select list, a
     * newest-first sort, page 2 of PAGINATION_SIZE items, and an equals filter on AssignedTo.Id
     * with the current user's id.
     */
    fun getHeader(name: String, page: Int, filter: String, filterContains: String)
            : MutableMap<String, String> {

        // clientname is always set; with no workspace selected, toString on the null name gives
        // the text "null".
        val header = mutableMapOf("clientname" to selectedWorkspaceItem?.name.toString())

        // Only "users" requests never get a projectId, and no request gets one while no project is
        // selected.
        if (name != "users" && selectedProjectItem?.id != null) {
            header["projectId"] = selectedProjectItem?.id ?: ""
        }

        // "recentTypes" and "download" get no select header; any name not listed here selects only
        // Name.
        if (name != "recentTypes" && name != "download") {
            header["select"] = when (name) {
                "recent_assets", "assets" -> "{\"Id\",\"Name\",\"Description\",\"Type\"}"
                "issues"-> "{\"Id\",\"Name\",\"Number\",\"Description\",\"Status\":{\"Name\",\"IsResolved\"}," +
                        "\"ScheduledStartDate\",\"StartDate\",\"EndDate\",\"Category\":{\"Id\",\"Name\"}," +
                        "\"Priority\":{\"Id\",\"Name\"},\"CreatedOn\",\"CreatedBy\":{\"Id\",\"Name\"}," +
                        "\"DueDate\",\"RequestedBy\",\"AssignedTo\",\"Asset\",\"Facilities\",\"Spaces\"," +
                        "\"Files\":{\"Id\",\"ContentType\"},\"Document\",\"Comments\",\"ModifiedOn\"," +
                        "\"ModifiedBy\":{\"Id\",\"Name\"},\"Location\":{\"Id\",\"Name\"}," +
                        "\"CustomFields\":{\"CustomFieldDefinition\":{\"Id\",\"Name\"}}}"
                "users"-> "{\"Id\",\"UserId\",\"Name\",\"FullNameWithCompany\",\"Organization\":{\"Name\"}}"
                "projects" -> "{\"Id\",\"Name\",\"CityName\",\"CreatedOn\",\"IsEnabled\",\"PostalCode\"," +
                        "\"OwnerOrganization\":{\"Name\"},\"LeadOrganization\":{\"Name\"},\"ClientName\"}"
                "spaces" -> "{\"Id\",\"FullName\"}"
                "locations", "categories" -> "{\"Id\",\"Name\"}"
                "comments" -> "{\"FileId\",\"Comment\",\"Timestamp\",\"Sender\":{\"Id\",\"Name\"},\"Preview\"}"
                "clearAssignedTo" -> "{\"AssignedTo\"}"
                "priorities" -> "{\"Id\",\"Name\",\"Color\"}"
                "statuses" -> "{\"Id\",\"Name\",\"Color\",\"IsResolved\"}"
                "types" -> "{\"Id\", \"Name\",\"DataType\", \"Values\" : {\"Id\", \"Name\", \"Description\"}}"
                "issue_groups" -> "{\"Id\",\"Name\",\"Order\",\"EntityType\",\"WorkOrderType\",\"Fields\":{\"Field\": {\"Id\"}, \"Order\" }}"
                else -> "{\"Name\"}"
            }
        }

        // Issues and recent assets are sorted newest first, all other names by Name, each with Id
        // as a tie-breaker.
        if (name != "comments" && name != "image_comments" && name != "download" && name != "issue_groups") {
            header["sort"] = when (name) {
                "issues", "recent_assets" -> "{\"CreatedOn\" : \"descending\", \"Id\":\"ascending\"}"
                else -> "{\"Name\" : \"ascending\", \"Id\":\"ascending\"}"
            }
        }

        // Only a page of zero or more adds Pagination.
        if (page >= 0) {
            header["Pagination"] = "{\"page\" : $page, \"size\" : $PAGINATION_SIZE}"
        }

        // Offline, each filter is sent as the same number that onFilterIssues maps to its key
        // (created_by_me 1 up to opened_expired_to_me 5). Online, each becomes a query on the
        // current user's id and on the current time as the due-date cutoff. Keys not listed here,
        // such as "All", add no filter.
        when (filter) {
            "assigned_to_me" -> {
                header["filter"] = if (isOfflineMode.value!!) {
                    "3"
                } else {
                    "{\"equals\":{\"AssignedTo.Id\":\"${user?.id}\"}}"
                }
            }
            "created_by_me" -> {
                header["filter"] = if (isOfflineMode.value!!) {
                    "1"
                } else {
                    "{\"bool\":{\"must\":[{\"equals\":{\"CreatedBy.Id\":\"${user?.id}\"}}]}}"
                }
            }
            "opened_expired_by_me" -> {
                // Open and overdue: due date before now, created by the current user, and status
                // not resolved.
                header["filter"] = if (isOfflineMode.value!!) {
                    "2"
                } else {
                    "{\"bool\":{\"must\":[{\"less_than\":{\"DueDate\":\"${DateUtils.dateToIso(Date())}\"}}," +
                            "{\"equals\":{\"CreatedBy.Id\":\"${user?.id}\"}},{\"equals\":{\"Status.IsResolved\":false}}]}}"
                }
            }
            "opened_expired_to_me" -> {
                header["filter"] = if (isOfflineMode.value!!) {
                    "5"
                } else {
                    "{\"bool\":{\"must\":[{\"less_than\":{\"DueDate\":\"${DateUtils.dateToIso(Date())}\"}}," +
                            "{\"equals\":{\"AssignedTo.Id\":\"${user?.id}\"}},{\"equals\":{\"Status.IsResolved\":false}}]}}"
                }
            }
            "opened_expired" -> {
                // Same overdue and unresolved test with no condition on the user.
                header["filter"] = if (isOfflineMode.value!!) {
                    "4"
                } else {
                    "{\"bool\":{\"must\":[{\"less_than\":{\"DueDate\":\"${DateUtils.dateToIso(Date())}\"}}," +
                            "{\"equals\":{\"Status.IsResolved\":false}}]}}"
                }
            }
            "component_contains" -> {
                // Escape the search text so it stays a single JSON string value
                val escapedContains = filterContains.replace("\\", "\\\\").replace("\"", "\\\"")
                // Example: the text a"b becomes {"Contains":{"Name":"a\"b"}}.
                header["filter"] = "{\"Contains\":{\"Name\":\"$escapedContains\"}}"
            }
        }
        return header
    }

    /**
     * Gives -1 when the item is absent.
     */
    fun getItemPosition(item: String, list: ArrayList<String>) = list.indexOf(item)

    /**
     * Returns the id of the first status with that exact name, or an empty string when none
     * matches; the !! throws if the matching entry has no id.
     */
    fun getStatusId(name: String): String {
        statuses.forEach {
            if (it.name == name) {
                return it.id!!
            }
        }
        return ""
    }

    fun getPriorityId(name: String): String {
        priorities.forEach {
            if (it.name == name) {
                return it.id!!
            }
        }
        return ""
    }

    fun getCategoryId(name: String): String {
        categories.forEach {
            if (it.name == name) {
                return it.id!!
            }
        }
        return ""
    }

    /**
     * Uses postValue, so it can be called from a background thread.
     */
    fun resetSelectedIssue() {
        comments.postValue(listOf())
        imageComments.postValue(arrayListOf())
        offlineImages.clear()
        newOfflineImages.clear()
        spaces.clear()
    }

    /**
     * Assigns LiveData values directly, so it must run on the main thread; it also resets the
     * issue paging and filter state that onFilterIssues sets.
     */
    fun resetSelectedProject() {
        resetSelectedIssue()
        issues.value = arrayListOf()
        issuesScreenTitle.value = "All"
        issueFilter = ""
        issueFilterId = 0
        issuesPage = 0
        isIssuesLoading = false
        recentIssues.value = arrayListOf()
        recentComponents.value = arrayListOf()
        recentTypes.value = arrayListOf()
        groupList.clear()
    }

    /**
     * Besides the project-level reset, it clears the project list and its paging, categories and
     * priorities.
     */
    fun resetSelectedWorkspace() {
        resetSelectedProject()
        projects.value = arrayListOf()
        projectsPage = 0
        isProjectsLoading = false
        categories.clear()
        priorities.clear()
    }

    fun getWorkspaceList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchWorkspaceList()
        }
    }

    /**
     * Requests the page in issuesPage as it stands; unlike onFilterIssues, it does not reset the
     * page.
     */
    fun getIssuesList() {
        println("issue page: $issuesPage")
        viewModelScope.launch(Dispatchers.IO) {
            fetchIssuesList()
        }
    }

    /**
     * Issues made offline (temporary ids). Requires a selected project with a non-null id,
     * otherwise this throws.
     */
    fun getNewOfflineIssues() = appDatabase.issueDao().getIssues(selectedProjectItem!!.id!!).filter { IssueUtils.isTempId(it.id) }

    fun getProjectsList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchProjectsList()
        }
    }

    /**
     * Requires a selected project with an id. A null list of changes and an empty one both post
     * false.
     */
    fun checkOfflineChangesExist() =
        viewModelScope.launch(Dispatchers.IO) {
            val changes = appDatabase.changeDao().getProjectChanges(selectedProjectItem!!.id!!)
            offlineChangesExist.postValue(!changes.isNullOrEmpty())
        }

    fun getPriorityList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchPriorityList()
        }
    }

    fun getStatusList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchStatusList()
        }
    }

    /**
     * Unlike the id lookups, the loop keeps going, so when two statuses share a name the last
     * one's colour is returned; a null name or no match gives an empty string.
     */
    fun getStatusColor(statusName: String?): String {
        var statusColor = ""
        if (statusName != null) {
            statuses.forEach {
                if (it.name == statusName) {
                    statusColor = it.color ?: ""
                }
            }
        }
        return statusColor
    }

    fun getPriorityColor(priorityName: String?): String {
        var priorityColor = ""
        if (priorityName != null) {
            priorities.forEach {
                if (it.name == priorityName) {
                    priorityColor = it.color ?: ""
                }
            }
        }
        return priorityColor
    }

    fun getCategoryList() {
        viewModelScope.launch(Dispatchers.IO) {
            fetchCategoryList()
        }
    }


    fun getAssetList() = viewModelScope.launch(Dispatchers.IO) {
        fetchAssetList()
    }

    //Synchronization

    fun startSynchronization() {
        // Only checked entries sync. Floors, Assessments and Documents have no branch here, so
        // checking them starts nothing.
        syncList.forEach {
            if (it.isChecked) {
                when (it.name) {
                    "Issues" -> {
                        // 6 is the position of "Issues" in the default order from initDatabase;
                        // each branch marks its own entry as loading before it sends the request.
                        syncList[6].isLoading = true
                        syncIssues()
                    }
                    "Spaces" -> {
                        syncList[2].isLoading = true
                        syncSpaces()
                    }
                    "Users" -> {
                        syncList[4].isLoading = true
                        syncUsers()
                    }
                    "Locations" -> {
                        syncList[5].isLoading = true
                        syncLocations()
                    }
                    "Components" -> {
                        syncList[1].isLoading = true
                        syncComponents()
                    }
                }
            }
        }
    }

    /**
     * The sync requests pass no page, so they carry no Pagination header, and each handler gets
     * this view model.
     */
    private fun syncUsers() {
        getUsers(getHeader("users"), SyncUsersCallback(this))
    }

    private fun syncComponents() {
        getAssets(getHeader("assets"), SyncComponentsResponseHandler(this))
    }

    private fun syncSpaces() {
        getSpaces(getHeader("spaces"), SyncSpacesCallback(this))
    }

    private fun syncLocations() {
        getLocations(getHeader("locations"), SyncLocationsCallback(this))
    }

    private fun syncIssues() {
        getIssues(getHeader("issues"), SyncIssuesResponseHandler(this))

    }

    //Offline changes

    fun updateOfflineIssue(issue: IssueItem, tempId: String) = viewModelScope.launch(Dispatchers.IO) {
        // Does nothing while online.
        if(isOfflineMode.value!!) {
            offlineChangesExist.postValue(true)
            // An issue with no assignees counts as not assigned to the current user.
            val isAssignedToMe = issue.assignedTo?.any { it.id == user?.id } ?: false

            println("Offline images: ${offlineImages.size}")
            println("id: $tempId")

            // Whether to insert or update is decided before the id is replaced with tempId.
            val isNewIssue = issue.id.isNullOrEmpty()
            if (isNewIssue) {
                issue.id = tempId
            }
            issue.id = tempId
            // Needs a selected workspace and project, each with a non-null name or id. The stored
            // flags record created by the current user, resolved and assigned to the current user,
            // next to the due date as a timestamp and the offline images.
            val offlineIssue = OfflineIssue(tempId, -(System.currentTimeMillis() / 10000).toInt() ,
                selectedWorkspaceItem!!.name!!, selectedProjectItem!!.id!!, issue, DateUtils.isoDateToTimestamp(issue.dueDate ?: ""),
                issue.createdBy?.userId == user?.id, issue.status?.isResolved == true, isAssignedToMe, offlineImages)

            if (isNewIssue) {
                appDatabase.issueDao().insertAll(offlineIssue)
            } else {
                appDatabase.issueDao().update(offlineIssue)
            }
        }
    }

    /**
     * An existing issue keeps its id; a new one gets the current time in milliseconds as text,
     * used as its temporary id.
     */
    fun getIssueTempId() =
        if (selectedIssue?.id.isNullOrEmpty()) System.currentTimeMillis().toString() else selectedIssue!!.id!!

    //Fetch

    suspend fun fetchProjectsList() {
        // Only the first page shows the loader and checks connectivity; later pages load without
        // either.
        if (projectsPage == 0) {
            isLoading.postValue(true)
            checkInternetAccess()
        }
        // On success the page counter goes up, the new items are added to the existing list in
        // place, and notifyObserver tells observers.
        getProjects(getHeader("projects", projectsPage, "")) { response ->
            if (response.isSuccessful && response.body() != null) {
                projectsPage++
                projects.value!!.addAll(response.body()!!)
                projects.notifyObserver()

                isLoading.postValue(false)
                // Only a page of 50 or more items clears isProjectsLoading; a shorter page
                // leaves it unchanged.
                if (response.body()!!.size >= PAGINATION_SIZE) isProjectsLoading = false
            } else {
                hasErrorCode.postValue(response.code())
                isLoading.postValue(false)
            }
        }
    }

    fun fetchRecentIssuesList() {
        // Page 0 with the filter "All", which no filter branch matches, so this asks for the first
        // page of all issues, newest first.
        getRecentIssues(getHeader("issues", 0, "All")) { response ->
            if (response.isSuccessful && response.body() != null) {
                recentIssues.postValue(ArrayList(response.body()!!))
                // An empty result is reported with error code 1
                if (response.body()!!.isEmpty()) hasErrorCode.postValue(1)
            } else hasErrorCode.postValue(response.code())
        }
    }

    private fun fetchStatusList() {
        // Replaces the list; a null response or body leaves it empty.
        getStatuses(getHeader("statuses")) { response: Response<List<Status>>? ->
            statuses.clear()
            statuses.addAll(response?.body() ?: arrayListOf())
        }
    }

    /**
     * Always shows the loader and checks connectivity first; the header carries only a name sort,
     * with no clientname or projectId.
     */
    suspend fun fetchWorkspaceList() {

        isLoading.postValue(true)
        checkInternetAccess()

        getWorkSpaces(mutableMapOf("sort" to "{\"Name\" : \"ascending\", \"Id\":\"ascending\"}")) { response ->
            if (response.isSuccessful && response.body() != null) {
                // On success the list is sorted, given letter headers and posted, from a coroutine
                // on viewModelScope's default dispatcher.
                viewModelScope.launch {
                    workSpaces.postValue(addLettersToList(sortListAlphabetically(response.body()!!)))
                    isLoading.postValue(false)
                }
            } else {
                hasErrorCode.postValue(response.code())
                isLoading.postValue(false)
            }
        }
    }

    private fun fetchCategoryList() {
        getCategories(getHeader("categories")) { response: Response<List<Category>>? ->
            categories.clear()
            categories.addAll(response?.body() ?: arrayListOf())
        }
    }

    /**
     * First page of assets, newest first; a failed or empty response posts an empty list.
     */
    private fun fetchAssetList() {
        getAssets(getHeader("recent_assets", 0, "")) { response: Response<List<Asset>>? ->
            recentComponents.postValue(ArrayList(response?.body() ?: arrayListOf()))
        }
    }

    private fun fetchCategoryGroupList(categoryId: String, completion: (() -> Unit)) {
        // The list is cleared when the response arrives, so the new rows replace the old ones.
        getCategoryGroups(getHeader("issue_groups"), categoryId) { response: Response<List<Group>>? ->
            categoryGroupList.clear()
            addIssueFields(response?.body(), categoryGroupList) {
                isCategoryGroupsChanged.postValue(true)
                completion()
            }
        }
    }

    /**
     * Adds the form rows of [groups] to [rows]: per group, sorted by Order, a group header row and
     * then one row per field, sorted by Order (order and groupOrder count from 0). The value lists
     * of custom field types not yet in fieldTypeLists are loaded into it; [loaded] runs once they
     * have all answered, so dropdown rows bind with their values.
     */
    fun addIssueFields(groups: List<Group>?, rows: ArrayList<IssueField>, loaded: () -> Unit) {
        // Example: groups with Order 5 and 2 get groupOrder 1 and 0, so the group with Order 2
        // comes first, and each group numbers its own fields from 0.
        groups?.sortedBy { it.order }?.forEachIndexed { groupOrder, group ->
            rows.add(IssueField("", group.name ?: "", "", 0, true, groupOrder, 0, false, false, false, false))
            group.fields.sortedBy { it.order }.forEachIndexed { order, field ->
                val info = field.field
                rows.add(IssueField(info.id, info.name, info.fieldType?.name ?: "", info.fieldType?.dataType ?: 0, false,
                    groupOrder, order, field.isRequired, field.isHidden, info.isSystem, info.isReadonly, info.maxLength))
            }
        }
        // One request per field type still missing: system fields are skipped, types are kept once
        // by id, and a type is dropped once fieldTypeLists holds a list with its name. Three
        // non-system fields that share one new type give one request, so pending starts at 1.
        val types = groups.orEmpty().flatMap { it.fields }.filter { !it.field.isSystem }.mapNotNull { it.field.fieldType }
            .distinctBy { it.id }.filter { type -> fieldTypeLists.none { it.name == type.name } }
        var pending = types.size
        // With nothing to request, loaded runs at once, before this method returns.
        if (pending == 0) loaded()
        types.forEach { fieldType ->
            getFieldTypes(getHeader("types"), fieldType.id) { response: Response<FieldTypeList>? ->
                response?.body()?.let {
                    fieldTypeLists.add(it)
                    isFieldTypeListsChanged.postValue(true)
                }
                // Every answer lowers the count, including ones with no body, so loaded runs after
                // the last answer whether or not it succeeded.
                if (--pending == 0) loaded()
            }
        }
    }

    /**
     * Writes a downloaded component list to the database for the selected workspace and reports
     * progress through syncList[1].
     */
    inner class SyncComponentsTask(private val list: List<Asset>) {
        suspend operator fun invoke() {
            // Deletes the workspace's stored components before inserting the new ones.
            appDatabase.componentDao().deleteAll(selectedWorkspaceItem!!.name!!)
            syncList[1].totalCount = list.size
            for (x in list.indices) {
                appDatabase.componentDao().insertAll(
                    OfflineComponent(
                        workspaceName = selectedWorkspaceItem!!.name!!,
                        asset = list[x]
                    )
                )
                // Progress goes up one per insert; with 120 assets syncCount runs from 1 to 120
                // against a totalCount of 120.
                syncList[1].syncCount = x + 1
            }
            syncList[1].lastUpdate = System.currentTimeMillis()
            syncList[1].isLoading = false
            // Writes the updated entry back to the sync table, so the last update time and counts
            // are kept.
            appDatabase.syncDao().update(syncList[1])
        }

    }

    //Support functions

    private fun sortListAlphabetically(arrayList: ArrayList<WorkSpaceItem>): ArrayList<WorkSpaceItem> {
        // Sorts in place without regard to case and returns the same list; a null name sorts as a
        // single space.
        arrayList
            .sortWith { first, second ->
                (first.name ?: " ").compareTo(second.name?:" ", true)
            }
        return arrayList
    }

    /**
     * Adds a header entry before each run of names with the same first character. Example: Apple,
     * Avon, Birch gives header A, Apple, Avon, header B, Birch, and workspaceIndexList becomes A,
     * B. The test is case-sensitive, so Beta followed by bravo gets two headers.
     */
    private fun addLettersToList(arrayList: ArrayList<WorkSpaceItem>): ArrayList<WorkSpaceItem> {
        val newArrayList = arrayListOf<WorkSpaceItem>()
        workspaceIndexList.clear()
        arrayList.forEach {
            val letter: String = (it.name ?: " ").substring(0, 1)
            // The last element is always the workspace added just before, because a header is only
            // ever added ahead of a workspace.
            if (newArrayList.isEmpty() ||
                letter != (newArrayList[newArrayList.size - 1].name?:" ").substring(0, 1)
            ) {
                newArrayList.add(
                    WorkSpaceItem(WorkspaceFragment.letterId, "", "", letter, "", "", "")
                )
                workspaceIndexList.add(letter)
            }
            newArrayList.add(it)
        }
        return newArrayList
    }

    /**
     * Lets code that is not in a coroutine run the check on the IO dispatcher.
     */
    fun checkInternetAccessFromMainThread() = viewModelScope.launch(Dispatchers.IO) {
        checkInternetAccess()
    }

    suspend fun checkInternetAccess() {
        checkInternetAccess(false)
    }

    /**
     * Whatever hasLoader is, it posts isLoading false at the end; the result is also saved in
     * NetworkUtils.hasInternetAccess, and isOfflineMode gets its opposite.
     */
    suspend fun checkInternetAccess(hasLoader: Boolean) {
        if (hasLoader)
            isLoading.postValue(true)
        val hasInternetAccess = NetworkUtils.hasInternetAccess()
        NetworkUtils.hasInternetAccess = hasInternetAccess
        isOfflineMode.postValue(!hasInternetAccess)
        isLoading.postValue(false)
    }

}

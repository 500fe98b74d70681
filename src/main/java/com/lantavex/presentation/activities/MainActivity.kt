/*
 * Hosts the app's shell screen: the top bar, the side navigation, the issues filter slider and a
 * popup account menu around a fragment container whose content changeView swaps. onCreate wires
 * everything once, and it must run after the layout is set, because every step looks views up by
 * id. Each click on a bound view lands in one onClick, which compares the view with each known id
 * and either opens a fragment, opens a dialog or calls a hook on activeFragment. An
 * activity-scoped FragmentSharedViewModel feeds loading, offline-mode and pending-change state
 * into LiveData observers, and a connectivity callback asks it to recheck internet access. The
 * public show and set methods let callers configure the top bar, back button, side bar and search
 * field for each screen.
 */
package com.lantavex.presentation.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.dialogs.OfflineChangesDialog
import com.lantavex.dialogs.SyncDialog
import com.lantavex.interfaces.ViewChangeListener
import com.lantavex.models.IssuesSlider
import com.lantavex.models.database.OfflineChange
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.presentation.fragments.IssuesFragment
import com.lantavex.presentation.fragments.MenuFragment
import com.lantavex.presentation.fragments.ProjectsFragment
import com.lantavex.presentation.fragments.ViewerFragment
import com.lantavex.presentation.fragments.WorkspaceFragment
import com.lantavex.util.PrefsUtils
import com.lantavex.util.SyncManager
import com.lantavex.util.TextUtils
import com.lantavex.util.changeView
import com.lantavex.viewmodels.FragmentSharedViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hilt injects into the generated Hilt_MainActivity base before onCreate runs, and the layout id
 * passed to it becomes the content view, so findViewById works from onCreate on.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(R.layout.activity_main), ViewChangeListener, OnClickListener {
    /**
     * Scoped to this activity by viewModels(), so it survives rotation and a single instance backs
     * every observer, dialog and SyncManager created here.
     */
    internal val viewModel: FragmentSharedViewModel by viewModels<FragmentSharedViewModel>()
    /**
     * Built by setPopupWindow on the first tablet menu click; isInitialized checks in onMenuClick
     * and setPopupWindow guard use before then.
     */
    internal lateinit var popupWindow: PopupWindow
    /**
     * Created on the first showSyncDialog call and reused after that.
     */
    internal lateinit var syncDialog: SyncDialog
    /**
     * Views of the popup layout, bound once when the popup is first built and then shown or hidden
     * for the current screen by setPopupWindow.
     */
    private lateinit var popupProjectView: View
    private lateinit var popupWorkspaceView: View
    private lateinit var popupSyncView: View
    private lateinit var popupInitials: TextView
    private lateinit var popupUsername: TextView
    private lateinit var popupWorkspace: TextView
    private lateinit var popupProject: TextView
    private lateinit var popupProjects: TextView
    private lateinit var popupWorkspaces: TextView
    private lateinit var popupSync: TextView
    /**
     * Fixed filter options for the issues slider, filled once in initIssuesForSlider and given to
     * the adapter as its backing list.
     */
    private val issuesSliderList = ArrayList<IssuesSlider>()
    /**
     * Null until initIssuesSliderAdapter runs during onCreate.
     */
    private var issuesSliderAdapter: GenericAdapter<IssuesSlider>? = null
    /**
     * Overwritten in onCreate before any click can read it; it chooses popup versus MenuFragment
     * in onMenuClick and INVISIBLE versus GONE in showSideBar.
     */
    private var isTablet = true;
    /**
     * Kept so that onDestroy unregisters the very instance that monitorConnectionState registered.
     */
    private lateinit var networkCallback: ConnectivityManager.NetworkCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each isLoading value opens or closes the progress dialog; the observer is tied to this
        // activity's lifecycle, so it stops on destroy.
        viewModel.isLoading.observe(this, Observer{
            showProgressDialog(it)
        })

        viewModel.initDatabase()

        // The issues container only exists in the tablet layout
        isTablet = findViewById<ConstraintLayout>(R.id.issuesContainer) != null

        setObservers()
        viewModel.getUser()

        // These steps only look views up and attach listeners, so they must follow super.onCreate,
        // which sets the content layout.
        initSearch()
        initIssuesForSlider()
        bindClicks()

        monitorConnectionState()

        // Only on a fresh start; after recreation the restored fragment stays in place instead of
        // getting a second WorkspaceFragment on top.
        if (savedInstanceState == null){
            changeView(this, WorkspaceFragment::class, WorkspaceFragment::class.qualifiedName)
            // The dashboard entry is highlighted even though the workspace screen is the first one
            // shown.
            setSelectedMenu(findViewById(R.id.dashboard))
        }
    }

    /**
     * Both banner lookups are nullable, so a layout without the view turns the update into a no-op
     * rather than a crash.
     */
    private fun setObservers() {
        viewModel.isOfflineMode.observe(this, Observer {
            findViewById<TextView?>(R.id.offline_text)?.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.offlineChangesExist.observe(this, Observer {
            findViewById<View?>(R.id.offline_changes_view)?.visibility = if (it) View.VISIBLE else View.GONE
        })
    }

    /**
     * Only onTextChanged does work: it passes the field's whole current text to the active
     * fragment, or drops it when no fragment is active. showTopBar clears the field, which also
     * fires this with empty text.
     */
    private fun initSearch() {
        findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                activeFragment?.onSearchTextChanged(text);
            }

            override fun afterTextChanged(text: Editable?) {
            }
        })
    }

    /**
     * A default NetworkRequest matches any network, so onAvailable and onLost fire whenever one
     * comes up or goes away. Neither reads the Network argument; both hand off to the view model's
     * recheck. These callbacks run on a ConnectivityManager thread, not the main thread.
     */
    private fun monitorConnectionState(){
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder().build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                viewModel.checkInternetAccessFromMainThread()
            }
            override fun onLost(network: Network) {
                viewModel.checkInternetAccessFromMainThread()
            }
        }
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * Every listener is this activity, so onClick has to tell the views apart by identity. Most
     * lookups are null-safe because tablet and phone layouts hold different ids, but back_btn is
     * looked up non-null, so every layout must contain it.
     */
    private fun bindClicks() {
        findViewById<View?>(R.id.dashboard)?.setOnClickListener(this)
        findViewById<View?>(R.id.issues)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.viewer)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.close_issues_image)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.new_issue_image)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.back_image)?.setOnClickListener(this)
        findViewById<Button>(R.id.back_btn).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.menu_layout)?.setOnClickListener(this)
        findViewById<FrameLayout?>(R.id.menu_port_layout)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.filter_image)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_right_menu_image)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.offline_layout)?.setOnClickListener(this)
    }

    /**
     * Compares the clicked view with fresh findViewById results in order, and the first match
     * wins. Every side-menu entry in the first branch gets highlighted, but only issues, dashboard
     * and viewer also open a fragment. A view that matches no branch is ignored.
     */
    override fun onClick(view: View?) {
        if (view!! == findViewById<LinearLayout?>(R.id.conditionTool) ||
            view == findViewById<LinearLayout?>(R.id.surveys) ||
            view == findViewById<LinearLayout?>(R.id.inspection) ||
            view == findViewById<LinearLayout?>(R.id.viewer) ||
            view == findViewById<View?>(R.id.issues) ||
            view == findViewById<LinearLayout?>(R.id.documents) ||
            view == findViewById<LinearLayout?>(R.id.assetsOption) ||
            view == findViewById<View?>(R.id.dashboard)) {
            setSelectedMenu(view)
            if (view == findViewById<View?>(R.id.issues)){
                changeView(this, IssuesFragment::class, IssuesFragment::class.qualifiedName)
            }else if (view == findViewById<View?>(R.id.dashboard)){
                changeView(this, DashboardFragment::class, DashboardFragment::class.qualifiedName!!)
            }else if (view == findViewById<LinearLayout?>(R.id.viewer)){
                changeView(this, ViewerFragment::class, ViewerFragment::class.qualifiedName!!)
            }
        }else if (view == findViewById<ImageView?>(R.id.close_issues_image)){
            // Closing the filter panel only hides it; the slider adapter and its data stay as they
            // are.
            findViewById<ConstraintLayout?>(R.id.issuesContainer)?.visibility = View.GONE
        }else if (view == findViewById<ImageView?>(R.id.new_issue_image)){
            openIssueProfile()
        }else if (view == findViewById<Button>(R.id.back_btn) || view == findViewById<ImageView>(R.id.back_image)){
            // Goes through this class's onBackPressed override, so the dashboard banner rule below
            // applies to both back controls.
            onBackPressed()
        }else if (view == findViewById<FrameLayout>(R.id.menu_layout)){
            // The landscape and portrait menu buttons share one handler; onMenuClick picks popup
            // or fragment from isTablet.
            onMenuClick(view)
        }else if (view == findViewById<FrameLayout?>(R.id.menu_port_layout)){
            onMenuClick(view)
        }else if (view == findViewById<ImageView>(R.id.filter_image)){
            // The filter and right-menu buttons do nothing here except delegate to the active
            // fragment, if there is one.
            activeFragment?.onFilterClick()
        }else if (view == findViewById<ImageView>(R.id.toolbar_right_menu_image)){
            activeFragment?.onRightMenuClick()
        }else if (view == findViewById<ConstraintLayout?>(R.id.offline_layout)){
            showOfflineChangesDialog()
        }
    }

    /**
     * The dialog is built only after the offline changes have been loaded, and is not shown on the
     * workspace and projects screens.
     */
    private fun showOfflineChangesDialog() = CoroutineScope(Dispatchers.Main).launch {
        // Fragment tags are compared with qualified class names, because those are the tags passed
        // to changeView throughout this class.
        val currentFragmentKey = activeFragment?.tag
        if (currentFragmentKey == WorkspaceFragment::class.qualifiedName || currentFragmentKey == ProjectsFragment::class.qualifiedName) {
            return@launch
        }
        // One SyncManager per dialog opening; its two result callbacks are assigned below, before
        // the dialog is shown.
        val syncManager = SyncManager(this@MainActivity, viewModel)
        // A mutable box, so each click handler built below gets this same holder of the loaded
        // list, not a snapshot of it.
        val offlineChanges = Ref.ObjectRef<List<OfflineChange>?>()
        // The load runs on IO and the coroutine resumes on Main before the dialog is built; a null
        // result reaches the dialog as an empty list.
        withContext(Dispatchers.IO) { loadOfflineChanges(offlineChanges) }
        var offlineChangesDialog = OfflineChangesDialog(this@MainActivity, offlineChanges.element ?: listOf())
        // The per-row sync and delete handlers get the dialog and the shared box; sync-all and the
        // empty-list handler get the activity instead.
        offlineChangesDialog.onSyncClick = OfflineChangeSyncLambda(syncManager, offlineChanges, offlineChangesDialog)
        offlineChangesDialog.onDeleteClick = OfflineChangeDeleteLambda(this@MainActivity, syncManager, offlineChanges, offlineChangesDialog)
        offlineChangesDialog.onSyncAllClick = OfflineChangesSyncAllLambda(this@MainActivity, syncManager, offlineChanges)
        offlineChangesDialog.listEmpty = OfflineChangesHideLambda(this@MainActivity)
        // A successful sync of all changes clears every row; the loading flag is posted so this
        // works from any thread.
        syncManager.isSuccess = { completed ->
            viewModel.isLoading.postValue(false)
            if (completed) {
                offlineChangesDialog.removeAllItems()
            }
        }
        // Only the dashboard is refreshed when a change is synced, on the main thread.
        syncManager.isCompleted = { completed ->
            viewModel.isLoading.postValue(false)
            if (completed) runOnUiThread {
                if (activeFragment?.tag == DashboardFragment::class.qualifiedName) {
                    activeFragment?.refreshData()
                }
            }
        }
        offlineChangesDialog.show()
    }

    /**
     * Checks the connection off the main thread; the flow switches to Main for the fragment
     * transaction.
     */
    private fun openIssueProfile() = CoroutineScope(Dispatchers.IO).launch {
        openIssueProfileFlow()
    }

    /**
     * Highlights exactly one navigation entry: each entry's isSelected is true only if it is the
     * given view, so a view outside this set clears them all. Entries missing from the layout are
     * skipped.
     */
    private fun setSelectedMenu(view: View) {
        println("setSelected: ${view.id}")
        findViewById<View?>(R.id.dashboard)?.isSelected = view == findViewById<View?>(R.id.dashboard)
        findViewById<LinearLayout?>(R.id.assetsOption)?.isSelected = view == findViewById<LinearLayout?>(R.id.assetsOption)
        findViewById<LinearLayout?>(R.id.documents)?.isSelected = view == findViewById<LinearLayout?>(R.id.documents)
        findViewById<View?>(R.id.issues)?.isSelected = view == findViewById<View?>(R.id.issues)
        findViewById<LinearLayout?>(R.id.viewer)?.isSelected = view == findViewById<LinearLayout?>(R.id.viewer)
        findViewById<LinearLayout?>(R.id.inspection)?.isSelected = view == findViewById<LinearLayout?>(R.id.inspection)
        findViewById<LinearLayout?>(R.id.surveys)?.isSelected = view == findViewById<LinearLayout?>(R.id.surveys)
        findViewById<LinearLayout?>(R.id.conditionTool)?.isSelected = view == findViewById<LinearLayout?>(R.id.conditionTool)
        findViewById<FrameLayout?>(R.id.menu_port_layout)?.isSelected = view == findViewById<FrameLayout?>(R.id.menu_port_layout)
    }

    /**
     * On tablets the click toggles the popup: while it is showing, a click dismisses it and
     * returns. Otherwise the popup is built or refreshed with the stored user name and the
     * selected workspace and project names, with empty text when none is chosen. Phones open
     * MenuFragment instead.
     */
    private fun onMenuClick(view: View) {
        if (isTablet) {
            // getDimension returns pixels after density scaling, and toInt truncates, so a scaled
            // 12.7 px becomes 12.
            val xOff = resources.getDimension(R.dimen.popup_x_off).toInt()
            val yOff = resources.getDimension(R.dimen.popup_y_off).toInt()
            if (::popupWindow.isInitialized && popupWindow.isShowing) {
                popupWindow.dismiss()
                return
            }
            val prefs = PrefsUtils()
            val user = prefs.getString("user_name", "")
            val workspaceName: String = viewModel.selectedWorkspaceItem?.name ?: ""
            val projectName: String = viewModel.selectedProjectItem?.name ?: ""
            setPopupWindow(user, workspaceName, projectName)
            // Anchored to the bottom-start corner of the container window: x is the clicked
            // button's width plus the offset, so a 64 px button and a 12 px offset put the popup
            // 76 px in; y lifts it up from the bottom.
            popupWindow.showAtLocation(
                findViewById<View>(R.id.fragment_container),
                Gravity.START or Gravity.BOTTOM,
                view.width + xOff, yOff
            )
        }else{
            // menu_port_layout is the only menu button setSelectedMenu can highlight, and doing so
            // clears every navigation entry.
            setSelectedMenu(view)
            changeView(this, MenuFragment::class, MenuFragment::class.qualifiedName)
        }
    }

    /**
     * Ids 0 to 5 are paired with display labels; the label is what the click handler compares
     * against the current issues screen title.
     */
    private fun initIssuesForSlider() {
        issuesSliderList.add(IssuesSlider(0, "All"))
        issuesSliderList.add(IssuesSlider(1, "Created by me"))
        issuesSliderList.add(IssuesSlider(2, "Opened expired (created by me)"))
        issuesSliderList.add(IssuesSlider(3, "Assigned to me"))
        issuesSliderList.add(IssuesSlider(4, "Opened expired"))
        issuesSliderList.add(IssuesSlider(5, "Opened expired (Assigned to me)"))
        initIssuesSliderAdapter()
    }

    private fun initIssuesSliderAdapter(){
        // Every row uses one layout. isMatch makes filtering a case-insensitive substring test on
        // the label, so "expired" matches three of the six entries.
        issuesSliderAdapter = object : GenericAdapter<IssuesSlider>(issuesSliderList){
            override fun configure(item: IssuesSlider, holder: GenericHolder, position: Int) {
                holder.itemView.findViewById<TextView>(R.id.issueSliderName).text = item.name
            }

            override fun isMatch(item: IssuesSlider, constraint: CharSequence): Boolean =
                item.name.contains(constraint, true)

            // The view type returned is the layout resource id itself.
            override fun getItemViewType(position: Int): Int {
                return R.layout.issues_slider_cell
            }
        }
        // If the layout has no issuesList, the adapter is still built but never attached.
        findViewById<RecyclerView?>(R.id.issuesList)?.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.white_divider)!!)
        findViewById<RecyclerView?>(R.id.issuesList)?.addItemDecoration(itemDecoration)
        findViewById<RecyclerView?>(R.id.issuesList)?.setHasFixedSize(true)
        findViewById<RecyclerView?>(R.id.issuesList)?.adapter = issuesSliderAdapter
        // The progress dialog opens only when the tapped filter differs from the title already
        // shown, so tapping the current filter again shows no spinner; the view model is called
        // either way.
        issuesSliderAdapter?.setOnItemClick { item ->
            if (viewModel.issuesScreenTitle.value != item.name){
                showProgressDialog(true)
            }
            viewModel.onFilterIssues(item);
        }
    }

    /**
     * Builds the popup and wires its listeners only once, then on every call rewrites the texts
     * and the visibilities for the current screen.
     */
    private fun setPopupWindow(username: String, workspaceName: String, projectName: String) {

        // The lateinit popup views are assigned only inside this block, so they exist exactly when
        // popupWindow does.
        if (!::popupWindow.isInitialized){
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent drops the root's XML layout params; the PopupWindow
            // width and height set below apply instead.
            val popupView: View = inflater.inflate(R.layout.popup_menu, null)
            popupUsername = popupView.findViewById(R.id.name_text)
            popupWorkspace = popupView.findViewById(R.id.workspace_name_text)
            popupProject = popupView.findViewById(R.id.project_name_text)
            popupInitials = popupView.findViewById(R.id.initials_text)
            popupWorkspaceView = popupView.findViewById(R.id.workspace_view)
            popupProjectView = popupView.findViewById(R.id.projects_view)
            popupSyncView = popupView.findViewById(R.id.sync_view)
            popupProjects = popupView.findViewById(R.id.projects_text)
            popupWorkspaces = popupView.findViewById(R.id.workspaces_text)
            popupSync = popupView.findViewById(R.id.sync_text)
            val logoutImage = popupView.findViewById<ImageView>(R.id.logout_image)

            // One listener serves all four popup actions by comparing identity, and every click,
            // matched or not, ends by dismissing the popup.
            val onPopupMenuClick = object : OnClickListener {
                override fun onClick(view: View?) {
                    when(view) {
                        popupProjects-> {
                            changeView(this@MainActivity, ProjectsFragment::class, ProjectsFragment::class.qualifiedName)
                        }
                        popupWorkspaces-> {
                            changeView(this@MainActivity, WorkspaceFragment::class, WorkspaceFragment::class.qualifiedName)
                        }
                        popupSync-> {
                            showSyncDialog()
                        }
                        logoutImage-> {
                            logout()
                        }
                    }
                    if (popupWindow.isShowing){
                        popupWindow.dismiss()
                    }
                }
            }

            with(popupProjects) {
                this.setOnClickListener(onPopupMenuClick)
            }

            with(popupWorkspaces) {
                this.setOnClickListener(onPopupMenuClick)
            }

            with(popupSync) {
                this.setOnClickListener(onPopupMenuClick)
            }

            logoutImage.setOnClickListener(onPopupMenuClick)

            // The last argument makes the popup focusable, so it takes key input and the back key
            // dismisses it.
            popupWindow = PopupWindow(
                popupView, resources.getDimension(R.dimen.popup_menu_width).toInt(), WRAP_CONTENT, true
            )

            // Tapping the popup's background, outside its buttons, also closes it.
            popupView.setOnClickListener(object: OnClickListener{
                override fun onClick(view: View?) {
                    if (popupWindow.isShowing){
                        popupWindow.dismiss()
                    }
                }
            })
        }

        // Texts are rewritten on every opening, so a new user name or selection appears the next
        // time the popup opens.
        popupInitials.text = TextUtils.getInitials(username)
        popupUsername.text = username
        popupWorkspace.text = workspaceName
        popupProject.text = projectName
        // Three states: on the workspace screen only the user block stays; on the projects screen
        // the workspace switch returns while project and sync stay hidden; every other screen
        // shows all rows.
        val activeFragmentTag = activeFragment?.tag
        if (activeFragmentTag == WorkspaceFragment::class.qualifiedName) {
            popupProject.visibility = View.GONE
            popupProjects.visibility = View.GONE
            popupProjectView.visibility = View.GONE
            popupWorkspace.visibility = View.GONE
            popupWorkspaces.visibility = View.GONE
            popupWorkspaceView.visibility = View.GONE
            popupSyncView.visibility = View.GONE
            popupSync.visibility = View.GONE
        } else if (activeFragmentTag == ProjectsFragment::class.qualifiedName) {
            popupProject.visibility = View.GONE
            popupProjects.visibility = View.GONE
            popupProjectView.visibility = View.GONE
            popupSyncView.visibility = View.GONE
            popupSync.visibility = View.GONE
            popupWorkspace.visibility = View.VISIBLE
            popupWorkspaces.visibility = View.VISIBLE
            popupWorkspaceView.visibility = View.VISIBLE
        } else {
            popupProject.visibility = View.VISIBLE
            popupProjects.visibility = View.VISIBLE
            popupProjectView.visibility = View.VISIBLE
            popupWorkspace.visibility = View.VISIBLE
            popupWorkspaces.visibility = View.VISIBLE
            popupWorkspaceView.visibility = View.VISIBLE
            popupSyncView.visibility = View.VISIBLE
            popupSync.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog is reused, but onSyncClick is assigned again on each call, always to the same
     * handler.
     */
    private fun showSyncDialog() {
        if (!::syncDialog.isInitialized) {
            syncDialog = SyncDialog(this, viewModel)
        }
        syncDialog.onSyncClick = {
            startSynchronization()
        }

        syncDialog.show()
    }

    /**
     * Progress polling starts right after the view model is asked to sync, each time the dialog's
     * sync action is used.
     */
    private fun startSynchronization(){
        viewModel.startSynchronization()
        checkProgress()
    }

    /**
     * Polls on the IO dispatcher while any sync item is loading; the dialog is refreshed on the
     * main thread. The polling ends when this activity is destroyed.
     */
    private fun checkProgress() = lifecycleScope.launch(Dispatchers.IO) {
        checkProgressLoop()
    }

    /**
     * Overwrites the stored token, then starts AuthActivity with NEW_TASK and CLEAR_TASK, which
     * removes this activity and the rest of its task.
     */
    private fun logout(){
        val prefs = PrefsUtils()
        prefs.putString("token_key", "")
        val intent = Intent(this, AuthActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * Showing or hiding the bar both reset the search field; setText fires the TextWatcher, so the
     * active fragment receives an empty search.
     */
    fun showTopBar(show: Boolean){
        findViewById<ConstraintLayout?>(R.id.top_layout)?.visibility = if (show) View.VISIBLE else View.GONE
        val search = findViewById<EditText>(R.id.search_input)
        search?.setText("")
        search?.clearFocus()
    }

    /**
     * A hidden side bar is INVISIBLE on tablets, where it keeps its space in the layout, and GONE
     * on phones; hiding it also closes the issues filter panel.
     */
    fun showSideBar(show: Boolean){
        findViewById<ConstraintLayout?>(R.id.side_layout)?.visibility = if (show) View.VISIBLE else if (isTablet) View.INVISIBLE else View.GONE
        if (!show){
            findViewById<ConstraintLayout?>(R.id.issuesContainer)?.visibility = View.GONE
        }
    }

    /**
     * Can only hide: false leaves the current visibility as it is, and showSideBar(true) brings
     * the bar back.
     */
    fun hideSideCompletely(hide: Boolean){
        if (hide)
        findViewById<ConstraintLayout?>(R.id.side_layout)?.visibility = View.GONE
    }

    /**
     * Ids of zero or below clear the title, because getString would throw for an id that is not
     * valid.
     */
    fun setTopBarTitle(titleResId: Int){
        findViewById<TextView?>(R.id.title_text)?.text = if (titleResId > 0) getString(titleResId)  else ""
    }

    /**
     * Unlike the id overload, a null or empty title leaves the current title unchanged.
     */
    fun setTopBarTitle(title: String?){
        if (!title.isNullOrEmpty()) {
            findViewById<TextView?>(R.id.title_text)?.text = title
        }
    }

    /**
     * Two back controls share one slot: show false hides both, and otherwise isImage picks which
     * one alone is visible.
     */
    fun showBackButton(show: Boolean, isImage: Boolean){
        if (!show){
            findViewById<Button?>(R.id.back_btn)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.back_image)?.visibility = View.GONE
        }else if (isImage) {
            findViewById<Button?>(R.id.back_btn)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.back_image)?.visibility = View.VISIBLE
        }else{
            findViewById<Button?>(R.id.back_btn)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.back_image)?.visibility = View.GONE
        }
    }

    fun showFilterImage(show: Boolean){
        findViewById<ImageView>(R.id.filter_image)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showToolbarRightMenuImage(show: Boolean){
        findViewById<ImageView>(R.id.toolbar_right_menu_image)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showIssueFilterLayout(show: Boolean){
        findViewById<ConstraintLayout?>(R.id.issuesContainer)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Zero selects the default new_doc drawable.
     */
    fun setToolbarRightMenuImage(imageId: Int){
        findViewById<ImageView?>(R.id.toolbar_right_menu_image)?.setImageResource(if (imageId == 0) R.drawable.new_doc else imageId)
    }

    /**
     * colorId is a color resource id resolved through ContextCompat, and zero falls back to white.
     */
    fun setSearchBackgroundColor(colorId: Int){
        findViewById<FrameLayout?>(R.id.search_layout)?.setBackgroundColor(ContextCompat.getColor(this, if (colorId == 0) R.color.white else colorId))
    }

    /**
     * Keeps the side-menu highlight in step with navigation: the dashboard and viewer tags select
     * their entries, and the workspace and project tags hide the offline changes banner. The
     * transaction itself runs in super, after these view updates.
     */
    override fun onChangeView(viewClass: KClass<out BaseFragment<*>>, fragTag: String?, vararg data: Any?){
        if (fragTag == DashboardFragment::class.qualifiedName){
            setSelectedMenu(findViewById(R.id.dashboard))
        }else if (fragTag == ViewerFragment::class.qualifiedName){
            setSelectedMenu(findViewById(R.id.viewer))
        }else if (fragTag == WorkspaceFragment::class.qualifiedName || fragTag == ProjectsFragment::class.qualifiedName){
            findViewById<View?>(R.id.offline_changes_view)?.visibility = View.GONE
        }
        super.onChangeView(viewClass, fragTag, *data)
    }

    /**
     * Going back to the workspace or project screen hides the offline changes banner as well.
     */
    override fun backToFragment(viewClass: KClass<out BaseFragment<*>>, tag: String?) {
        if (tag == WorkspaceFragment::class.qualifiedName || tag == ProjectsFragment::class.qualifiedName) {
            findViewById<View?>(R.id.offline_changes_view)?.visibility = View.GONE
        }
        super.backToFragment(viewClass, tag)
    }

    override fun onBackPressed() {
        // Leaving the dashboard with back hides the offline changes banner before the default back
        // handling runs; other screens keep it.
        if (activeFragment?.tag == DashboardFragment::class.qualifiedName) {
            findViewById<View?>(R.id.offline_changes_view)?.visibility = View.GONE
        }
        super.onBackPressed()
    }

    /**
     * onCreate always runs monitorConnectionState, so networkCallback is set by the time this
     * unregisters it.
     */
    override fun onDestroy() {
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(networkCallback)
        super.onDestroy()
    }
}

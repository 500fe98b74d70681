/*
 * Shows one issue, existing or new, as a list of field rows that the user edits and then saves to
 * the server, together with a comment chat, a voice message and pending images. On view creation
 * it deep-copies the view model's selected issue, so edits go to the copy while
 * viewModel.selectedIssue stays the baseline that onSave compares against when it builds the
 * request. The rows live in viewModel.groupList, which IssueProfileAdapter shares, and category
 * groups, a Voice row and an Images row are inserted into it with Images kept last. Picked or
 * captured images are saved to internal storage and queued in viewModel.offlineImages, then either
 * shown as pending or posted as image comments.
 */
package com.lantavex.presentation.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lantavex.R
import com.lantavex.adapters.ChatAdapter
import com.lantavex.adapters.GenericAdapter
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.base.BaseFragment
import com.lantavex.dialogs.DatePickerDialog
import com.lantavex.models.IssueField
import com.lantavex.models.responses.issuegroup.FieldInfo
import com.lantavex.models.responses.issues.Comment
import com.lantavex.models.responses.issues.CustomField
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.popups.ImageMenuPopup
import com.lantavex.popups.SelectorPopup
import com.lantavex.util.DateUtils
import com.lantavex.util.FileUtils
import com.lantavex.util.ImageUtils
import com.lantavex.util.back
import com.lantavex.util.changeView
import com.lantavex.util.getData
import com.lantavex.util.getDataTag
import com.lantavex.util.showProgressDialog
import com.lantavex.viewmodels.FragmentSharedViewModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import kotlinx.android.synthetic.main.adapter_image.view.*
import kotlinx.android.synthetic.main.fragment_issue_profile_new.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.ResponseBody

class IssueProfileNewFragment : BaseFragment<FragmentSharedViewModel>(
    R.layout.fragment_issue_profile_new, FragmentSharedViewModel::class.java
), View.OnClickListener {
    /**
     * The edited copy of the issue. If it is already set before the view is created, onViewCreated
     * keeps it and does not copy the selected issue.
     */
    var issue: IssueItem? = null
    /**
     * Binds viewModel.groupList and holds this same issue, so changes to the issue show after a
     * notify call for the row.
     */
    lateinit var adapter: IssueProfileAdapter
    /**
     * Shows the pending images from viewModel.offlineImages in the horizontal send strip.
     */
    lateinit var sendImagesAdapter: GenericAdapter<Uri>
    private lateinit var chatAdapter: ChatAdapter
    /**
     * Holds the last status popup; setStatus checks isInitialized because no popup exists before
     * the first status tap.
     */
    lateinit var popupWindow: PopupWindow
    /**
     * When set, it is refreshed in showPendingImages together with the send strip.
     */
    var newIssueImageAdapter: GenericAdapter<Uri>? = null
    /**
     * True when the issue has no id. It sends saving to postNewIssue instead of an update, and it
     * keeps picked images pending instead of posting them at once.
     */
    var isCreatingNewIssue = false
    var isOffline = false
    /**
     * Set to false in onPause and back to true in onResume.
     */
    var isForeground = true
    /**
     * The request codes tell picker results apart: chat picks always stay pending, while popup
     * picks are posted at once for an existing online issue.
     */
    private val chatRequestCode = 201
    private val popupRequestCode = 202
    private val cameraPermissionRequest = 203
    /**
     * Set only by onSave when the assignee list differs, and never reset in this class.
     */
    private var hasAssignedToChanges = false
    /**
     * Starts at -1 so that the first category selection, even position 0, counts as a change.
     */
    private var categoryPosition = -1
    var tempId: String = ""

    /**
     * Order matters here: issue and isOffline must be set before hideOfflineUnavailableViews and
     * initAdapter, which reads issue with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (issue == null && viewModel.selectedIssue != null) {
            issue = FileUtils.getDeepCopy(viewModel.selectedIssue!!)
            // The offline flag is read once, at copy time. Later changes to isOfflineMode do not
            // update this fragment.
            isOffline = viewModel.isOfflineMode.value!!
        }

        // A copy without an id is treated as a new issue in every later branch.
        isCreatingNewIssue = issue?.id == null

        hideOfflineUnavailableViews()

        // tempId prefixes every locally saved image name, as "<tempId>_<index>.png". A view re-created
        // on return from the camera keeps it, so earlier pending images are still found.
        if (tempId.isEmpty()) tempId = viewModel.getIssueTempId()

        println("TempId: $tempId")
        println("Id: ${issue?.id}")

        // A new issue has no name yet, so the title falls back to the new-issue string.
        requireView().title_text.text = issue?.name ?: getString(R.string.new_issue)

        // LiveData calls these observers only once the view lifecycle has started, which is after
        // this method returns, so the adapters created below already exist at the first callback.
        setObservers()
        initAdapter()
        initChatAdapter()
        initSendImagesAdapter()
        setListeners()
        getComments()
        getVoiceMessages()
        checkOfflineData()
    }

    /**
     * Runs the same setup as onViewCreated, then rebinds every row and enables saving only when
     * all required fields have values.
     */
    private fun firstInit() {
        initAdapter()
        initChatAdapter()
        initSendImagesAdapter()
        setListeners()
        getComments()
        getVoiceMessages()
        checkOfflineData()
        setObservers()
        adapter.notifyDataSetChanged()
        requireView().save_btn.isEnabled = hasRequiredFields()
    }

    /**
     * Each call starts a new coroutine on the IO dispatcher, in a scope of its own, and passes
     * this fragment to the helper.
     */
    private fun checkOfflineData() = CoroutineScope(Dispatchers.IO).launch {
        checkOfflineData(this@IssueProfileNewFragment)
    }

    /**
     * Offline mode hides the chat toggle, and onClick also refuses to open the chat while offline.
     */
    private fun hideOfflineUnavailableViews() {
        if (isOffline) {
            requireView().chat_image?.visibility = View.GONE
        }
    }

    private fun setObservers() {
        // The flag works as a one-shot event. It is set back to false before the groups are added,
        // so one load is inserted once, and the re-delivered false value does nothing.
        viewModel.isCategoryGroupsChanged.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.isCategoryGroupsChanged.value = false
                addCategoryGroups()
            }
        }
        // This observer only clears the flag and changes no rows.
        viewModel.isFieldTypeListsChanged.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.isFieldTypeListsChanged.value = false
            }
        }
        // Non-system comments go to the chat. Any comment with a preview, system ones included,
        // goes to the image list. For example, three comments where one is a system comment with a
        // preview give two chat entries and one image comment.
        viewModel.comments.observe(viewLifecycleOwner) { comments ->

            val newComments = ArrayList<Comment>()
            val imageComments = ArrayList<Comment>()

            for (comment in comments) {
                if (!comment.isSystem) {
                    newComments.add(comment)
                }
                if (!comment.preview.isNullOrEmpty()) {
                    imageComments.add(comment)
                }
            }

            chatAdapter.updateData(newComments)

            // Scrolls to the newest comment so the chat opens at its end.
            if (newComments.isNotEmpty()) {
                (requireView().chat_recycler_view)?.scrollToPosition(chatAdapter.itemCount - 1)
            }
            // Publishing this triggers the imageComments observer below, which adds or rebinds the
            // Images row.
            viewModel.imageComments.value = imageComments
        }

        viewModel.imageComments.observe(viewLifecycleOwner) {
            if (it.isNotEmpty()) {
                refreshAdapterImages()
            }
        }
    }

    /**
     * The Images row is kept last in groupList. If it is already there it is rebound; otherwise it
     * is appended, so with 8 rows the new row goes in at index 8. groupList must not be empty,
     * because last() is read.
     */
    fun refreshAdapterImages() {
        if (viewModel.groupList.last().name == "Images") {
            adapter.notifyItemChanged(viewModel.groupList.size - 1)
        } else {
            viewModel.groupList.add(
                IssueField(
                    "", "Images", "Text", 3, false, 0, 0, false, false, true, false
                )
            )
            adapter.notifyItemInserted(viewModel.groupList.size - 1)
        }
    }

    /**
     * The chat views are accessed with ?., so a layout without them simply gets no listener.
     */
    private fun setListeners() {
        requireView().cancel_btn.setOnClickListener(this)
        requireView().save_btn.setOnClickListener(this)
        requireView().add_image.setOnClickListener(this)
        requireView().chat_image?.setOnClickListener(this)
        requireView().chat_send_image?.setOnClickListener(this)
        requireView().chat_add_image?.setOnClickListener(this)
    }

    /**
     * Picks the action by comparing the clicked view with each known view.
     */
    override fun onClick(v: View?) {
        when {
            v == requireView().cancel_btn -> back(requireActivity())

            // Save or update Issue
            v == requireView().save_btn -> onSave()

            v == requireView().add_image -> showImagePopupMenu()

            // Toggles the chat panel. While offline it can only close it, never open it.
            v == requireView().chat_image -> {
                requireView().chat_layout?.visibility =
                    if (requireView().chat_layout?.visibility == View.GONE && !isOffline) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }

            v == requireView().chat_send_image -> sendComment()

            v == requireView().chat_add_image -> chooseImage(chatRequestCode)
        }
    }

    /**
     * stackFromEnd makes the list fill from the bottom, so short chats sit next to the input.
     */
    private fun initChatAdapter() {
        chatAdapter = ChatAdapter()
        val linearLayoutManager = LinearLayoutManager(requireContext()).apply {
            stackFromEnd = true
        }
        requireView().chat_recycler_view?.layoutManager = linearLayoutManager
        requireView().chat_recycler_view?.adapter = chatAdapter
    }

    private fun initSendImagesAdapter() {
        // The adapter is built on the viewModel.offlineImages list itself, so adding to that list
        // and notifying is enough to show new images.
        sendImagesAdapter = object : GenericAdapter<Uri>(viewModel.offlineImages) {
            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_image
            }

            override fun configure(item: Uri, holder: GenericHolder, position: Int) {
                // Both Glide caches are skipped, so each bind reads the file behind the URI as it
                // is at that moment.
                Glide.with(holder.itemView.image).load(item)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.itemView.image)
            }
        }
        requireView().send_recycler_view?.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().send_recycler_view?.adapter = sendImagesAdapter
    }

    /**
     * issue must be non-null here. The adapter gets the same groupList instance, so every insert
     * or removal elsewhere in this class has to be followed by a notify call.
     */
    private fun initAdapter() {
        adapter = IssueProfileAdapter(
            viewModel, viewModel.groupList, issue!!, isCreatingNewIssue, isOffline
        )

        adapter.listener = object : IssueProfileAdapter.Listener {
            override fun onStatusChange(position: Int, view: View) {
                setStatus(position, view)
            }

            // System fields are dispatched by name and custom fields by type; any other name or
            // type does nothing.
            override fun onSearchClick(position: Int, view: View) {
                val field = viewModel.groupList[position]

                if (field.isSystem) {
                    when (field.name) {
                        "AssignedTo" -> setAssignedTo(position)
                        "Asset" -> setComponent(position)
                        "DueDate" -> setDate(position)
                        "Location" -> setLocation(position, view)
                        "Spaces" -> setSpaces(position, view)
                    }
                } else {
                    when (field.fieldType) {
                        "DateTime" -> setDate(position)
                        "Location" -> setLocation(position, view)
                    }
                }
            }

            // Clears the value for Asset, Location and Spaces rows. Any other row is only rebound.
            override fun onValueClick(position: Int) {
                when (viewModel.groupList[position].name) {
                    "Asset" -> adapter.issue.asset = null
                    "Location" -> adapter.issue.location = null
                    "Spaces" -> adapter.issue.spaces = ArrayList()
                }
                adapter.notifyItemChanged(position)
            }

            override fun onCategoryChanged(position: Int) {
                println("onCatChanges: $position")
                // Binding the row selects the same position again; only a new choice reloads.
                if (position == categoryPosition) return
                categoryPosition = position
                // Position 0 of the selector is the no-category choice, so real categories are
                // offset by one. Any choice first removes the previously inserted category groups.
                // Binding the row selects during the list's layout, so the change runs after it.
                requireView().recyclerView.post {
                    viewModel.groupList.removeAll(viewModel.categoryGroupList)
                    viewModel.categoryGroupList.clear()
                    adapter.notifyDataSetChanged()
                    if (position != 0) {
                        // For example, selector position 3 loads the groups of categories[2].
                        val categoryId = viewModel.categories[position - 1].id!!
                        viewModel.getCategoryGroupList(categoryId, completion = OnCategoryChanged)
                    }
                }
            }

            override fun onCheckedChanged(isChecked: Boolean) {}
        }

        requireView().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        requireView().recyclerView.adapter = adapter
    }

    /**
     * Inserts the category rows before the Voice row, or else before a trailing Images row, or
     * else at the end. For example, [Name, Description, Voice, Images] with two category rows
     * becomes [Name, Description, c1, c2, Voice, Images].
     */
    private fun addCategoryGroups() {
        val voicePosition = getFieldPosition("Voice")
        if (voicePosition >= 0) {
            viewModel.groupList.addAll(voicePosition, viewModel.categoryGroupList)
        } else {
            if (viewModel.groupList.last().name == "Images") {
                val imagesPosition = viewModel.groupList.size - 1
                viewModel.groupList.addAll(imagesPosition, viewModel.categoryGroupList)
            } else {
                viewModel.groupList.addAll(viewModel.categoryGroupList)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns -1 when no row has that name.
     */
    private fun getFieldPosition(name: String): Int {
        return viewModel.groupList.indexOfFirst { it.name == name }
    }

    /**
     * A second tap while the popup is showing only closes it.
     */
    private fun setStatus(position: Int, view: View) {
        if (this::popupWindow.isInitialized) {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
                return
            }
        }

        // The choices depend on the current status name. Any status other than New, Open or On
        // Hold gives an empty list, and then no popup appears.
        val statuses: Array<String> = when (issue?.status?.name ?: "") {
            "New" -> resources.getStringArray(R.array.status_new_list)
            "Open" -> resources.getStringArray(R.array.status_open_list)
            "On Hold" -> resources.getStringArray(R.array.status_on_hold_list)
            else -> arrayOf()
        }

        if (statuses.isNotEmpty()) {
            val list = ArrayList<String>()
            list.addAll(statuses)
            val popup: SelectorPopup<String> = object : SelectorPopup<String>(requireContext()) {
                override fun bind(item: String, holder: GenericAdapter<String>.GenericHolder, position: Int) {
                    holder.itemView.findViewById<TextView>(R.id.name_text).text = item
                }
            }
            popupWindow = popup.init()
            popup.show(list)
            popup.setOnItemClick {
                // Only the status name on the copy changes; onSave turns the name into an id
                // through getStatusId.
                issue?.status?.name = it
                adapter.notifyItemChanged(position)
            }

            popupWindow.showAsDropDown(view)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setSpaces(position: Int, view: View) = CoroutineScope(Dispatchers.IO).launch {
        SetSpacesAction(this@IssueProfileNewFragment, position, view)()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setLocation(position: Int, view: View) = CoroutineScope(Dispatchers.IO).launch {
        SetLocationAction(this@IssueProfileNewFragment, position, view)()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAssignedTo(position: Int) = CoroutineScope(Dispatchers.IO).launch {
        SetAssignedToAction(this@IssueProfileNewFragment, position)()
    }

    private fun setComponent(position: Int) = CoroutineScope(Dispatchers.IO).launch {
        SetComponentAction(this@IssueProfileNewFragment, position)()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setDate(position: Int) {
        val field = viewModel.groupList[position]

        val datePicker = DatePickerDialog(requireContext())
        datePicker.setListener(object : DatePickerDialog.Listener {
            override fun onSelectedDate(selectedDate: Date) {
                var isFound = false
                if (field.isSystem && field.name == "DueDate") {
                    issue?.dueDate = DateUtils.dateToIso(selectedDate)
                    isFound = true
                } else {
                    if (issue?.customFields?.isNotEmpty() == true) {
                        val customField = issue?.customFields?.find {
                            it.customFieldDefinition.name == field.name
                        }

                        if (customField != null) {
                            customField.value = DateUtils.dateToIso(selectedDate)
                            isFound = true
                        }
                    }
                }

                // When no custom field matches, a new one is appended. Because the existing
                // entries are copied into a fresh list, issue.customFields is replaced rather than
                // changed in place.
                if (!isFound) {
                    val new = CustomField(
                        DateUtils.dateToIso(selectedDate), FieldInfo(viewModel.groupList[position].name)
                    )

                    val list = ArrayList<CustomField>()
                    if (issue?.customFields?.isNotEmpty() == true) {
                        list.addAll(issue?.customFields!!)
                    }
                    list.add(new)
                    issue?.customFields = list
                    println("new saved")
                }

                adapter.notifyItemChanged(position)
            }
        })

        // Get previously selected date
        val date: Date = if (field.isSystem && field.name == "DueDate") {
            DateUtils.isoToDate(issue?.dueDate ?: "") ?: Date()
        } else {
            // Find last set
            if (issue?.customFields?.isNotEmpty() == true) {
                val customField = issue?.customFields?.find {
                    it.customFieldDefinition.name == field.name
                }

                if (customField != null) {
                    // A matching custom field's value is cast to String, so a date field must hold
                    // text here.
                    DateUtils.isoToDate(customField.value as String) ?: Date()
                } else {
                    // When the issue has custom fields but none for this row, the picker opens at
                    // today and the method returns early.
                    datePicker.show(Date())
                    return
                }
            } else {
                Date()
            }
        }
        datePicker.show(date)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showLocationsPopup(position: Int, view: View) = CoroutineScope(Dispatchers.Main).launch {
        showLocationsPopupBody(position, view)
    }

    fun showSpacesPopup(position: Int, view: View) = CoroutineScope(Dispatchers.Main).launch {
        showSpacesPopupBody(position, view)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showComponentDialog(position: Int) = CoroutineScope(Dispatchers.Main).launch {
        showComponentDialogBody(position)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showAssignedToDialog(position: Int) = CoroutineScope(Dispatchers.Main).launch {
        ShowAssignedToDialogAction(this@IssueProfileNewFragment, position)()
    }

    /**
     * An existing online issue lists its image comments from the server. A new or offline issue
     * lists the pending images in offlineImages instead.
     */
    private fun showImagePopupMenu() {
        val popupMenu = ImageMenuPopup(requireContext())
        popupMenu.init()
        popupMenu.setOnGalleryClick {
            chooseImage(popupRequestCode)
        }
        // Taking a picture first goes through the camera permission check.
        popupMenu.setOnTakeImageClick {
            checkCameraPermission()
        }
        if (!isCreatingNewIssue && !isOffline) {
            popupMenu.show(
                requireView().add_image!!,
                viewModel.imageComments.value ?: ArrayList()
            )
        } else {
            popupMenu.showNewIssue(requireView().add_image!!, viewModel.offlineImages)
        }
    }

    /**
     * Opens a chooser for any image content. The request code decides in onActivityResult whether
     * the image stays pending or is posted.
     */
    private fun chooseImage(requestCode: Int) {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode)
    }

    /**
     * Shows the progress dialog, saves the picked image, then either shows it as pending or posts
     * it. Offline on an existing issue, a popup pick reaches sendComment, which hides the dialog
     * without posting, so the image stays queued.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                showProgressDialog(requireActivity(), true)
                saveImageForSending(uri)
                if (requestCode == chatRequestCode || isCreatingNewIssue) {
                    showPendingImages()
                } else {
                    sendComment()
                }
            }
        }
    }

    /**
     * Saves a scaled copy of the image in internal storage and queues its file URI. With tempId
     * "abc" and two images already pending, the name is "abc_2.png". When no bitmap is returned,
     * nothing is queued. The selected workspace name and project id must be non-null.
     */
    private fun saveImageForSending(imageUri: Uri) {
        val icon: Bitmap? = ImageUtils.getThumbnail(requireContext(), imageUri, 1080)
        if (icon != null) {
            val filename = "${tempId}_${viewModel.offlineImages.size}.png"
            val location = ImageUtils.saveToInternalStorage(
                icon, filename,
                viewModel.selectedWorkspaceItem?.name!!,
                viewModel.selectedProjectItem!!.id!!
            )
            println("SavedLocation: $location")
            val uri = Uri.fromFile(File(location))
            // The URI is added to both offlineImages, which the send strip shows, and
            // newOfflineImages.
            viewModel.offlineImages.add(uri)
            viewModel.newOfflineImages.add(uri)
        }
    }

    /**
     * Called from onResume. When the last stored data tag belongs to CameraFragment, the stored
     * data is taken as the captured image's Uri. Unlike gallery picks, here an offline issue also
     * keeps the image pending.
     */
    private fun updateRecyclerviews() {
        if (getDataTag(requireActivity()) == CameraFragment::class.qualifiedName) {
            showProgressDialog(requireActivity(), true)
            val uri = getData(requireActivity()) as Uri
            saveImageForSending(uri)
            if (isCreatingNewIssue || isOffline) {
                showPendingImages()
            } else {
                sendComment()
            }
        } else {
            // Any other tag shows the pending strip only while images are pending.
            requireView().send_recycler_view?.visibility =
                if (viewModel.offlineImages.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Offline, the Images row is refreshed too, so pending images appear in the issue list.
     * Closing the progress dialog ends the flow that onActivityResult or updateRecyclerviews
     * started.
     */
    private fun showPendingImages() {
        requireView().send_recycler_view?.visibility = View.VISIBLE
        sendImagesAdapter.notifyDataSetChanged()
        if (isOffline) refreshAdapterImages()
        newIssueImageAdapter?.notifyDataSetChanged()
        showProgressDialog(requireActivity(), false)
    }

    /**
     * Posts the chat text and any pending images as comments, using the workspace name and project
     * id as headers.
     */
    fun sendComment() {
        showProgressDialog(requireActivity(), true)

        // When the layout has no chat input, an empty comment is sent.
        val comment = if (requireView().chat_input != null) {
            requireView().chat_input?.text.toString()
        } else {
            ""
        }
        val json = JsonObject().apply {
            addProperty("Comment", comment)
        }
        val body = json.toString()

        val partComment = MultipartBody.Part.createFormData("data", body)

        val headerMap = mutableMapOf<String, String>()
        headerMap["clientname"] = viewModel.selectedWorkspaceItem?.name.toString()
        headerMap["projectId"] = viewModel.selectedProjectItem?.id.toString()

        // Without pending images one text post is made. Otherwise one post is made per image; only
        // the first carries the typed text and the rest carry an empty comment. Three images give
        // three posts, with the text once. An image whose multipart body comes back null is
        // skipped.
        if (viewModel.offlineImages.isEmpty()) {
            sendTextComment(headerMap, partComment)
        } else {
            val emptyJson = JsonObject().apply {
                addProperty("Comment", "")
            }
            val imageBody = emptyJson.toString()
            val partImageComment = MultipartBody.Part.createFormData("data", imageBody)
            // Offline, nothing is posted: the dialog is hidden and the images stay in
            // offlineImages.
            if (!isOffline) {
                for (index in viewModel.offlineImages.indices) {
                    val uri = viewModel.offlineImages[index]
                    // The name is the one saveImageForSending gave the file, so an image left
                    // pending after a failed send is still matched when it is sent again.
                    val fileName = uri.lastPathSegment!!
                    val multipartBody = FileUtils.contentUriToMultipartBody(requireContext(), uri)
                    if (multipartBody != null) {
                        sendImageComment(
                            headerMap, if (index == 0) {
                                partComment
                            } else {
                                partImageComment
                            }, multipartBody, index, fileName
                        )
                    }
                }
            } else {
                showProgressDialog(requireActivity(), false)
            }
        }
    }

    /**
     * Needs the issue id. SendTextCommentCallback handles the result.
     */
    private fun sendTextComment(headerMap: Map<String, String>, partComment: MultipartBody.Part) {
        viewModel.postIssueComment(
            headerMap, issue?.id!!, partComment, SendTextCommentCallback(this)
        )
    }

    private fun sendImageComment(
        headerMap: Map<String, String>,
        partComment: MultipartBody.Part,
        part: MultipartBody.Part,
        position: Int,
        fileName: String
    ) {
        // The file name goes to the callback with the request, so the result can be matched to its
        // pending image.
        viewModel.postIssueCommentImage(
            headerMap, issue?.id!!, partComment, part, SendImageCommentCallback(this, fileName)
        )
    }

    /**
     * Starts the camera at once if permission is already granted; otherwise it asks first and
     * onRequestPermissionsResult continues.
     */
    private fun checkCameraPermission() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(), android.Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(android.Manifest.permission.CAMERA),
                cameraPermissionRequest
            )
        } else {
            startCamera()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (requestCode == cameraPermissionRequest) {
            // An interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera()
            }
        }
    }

    /**
     * Switches to CameraFragment, tagged with its qualified name. That is the tag
     * updateRecyclerviews looks for when this fragment resumes.
     */
    private fun startCamera() {
        changeView(
            requireActivity(), CameraFragment::class, CameraFragment::class.qualifiedName
        )
    }

    /**
     * Hands comment loading to pollComments on an IO coroutine.
     */
    private fun getComments() = CoroutineScope(Dispatchers.IO).launch {
        pollComments(this@IssueProfileNewFragment)
    }

    /**
     * Only the first file whose content type contains "audio" is loaded. Its extension is the text
     * after the last slash, so "audio/mpeg" gives "mpeg".
     */
    private fun getVoiceMessages() {
        // Check if audio file exist
        if (issue?.files.isNullOrEmpty()) return

        val contentType = issue?.files?.find { it.contentType.contains("audio") }?.contentType ?: return

        val fileId = issue?.files?.find { it.contentType.contains("audio") }?.id ?: return
        val fileExt = contentType.substring(contentType.lastIndexOf("/") + 1)
        getAudioFile(fileId, fileExt = fileExt)
    }

    private fun getAudioFile(fileId: String, fileExt: String) {
        // Downloads with the "download" header; the handler receives the body and the extension
        // for saveAudioFile.
        val callback = AudioFileResponseHandler(this, fileExt)
        viewModel.downloadFile(viewModel.getHeader("download"), fileId, callback)
    }

    @SuppressLint("NotifyDataSetChanged")
    suspend fun saveAudioFile(body: ResponseBody, fileExt: String) {
        var input: InputStream? = null
        try {
            input = body.byteStream()
            val newFile = File(requireContext().cacheDir, "audio_file.$fileExt")
            FileOutputStream(newFile.path).use { output ->
                val buffer = ByteArray(1024 + 4) // or other buffer size
                var read: Int

                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }

                output.flush()
            }
            withContext(Dispatchers.Main) {
                // The row is inserted once; later downloads only update the existing Voice row.
                val index = viewModel.groupList.indexOfFirst { it.name == "Voice" }
                if (index == -1) {
                    if (viewModel.groupList.last().name == "Images") {
                        val last = viewModel.groupList.size - 1
                        viewModel.groupList.add(
                            last, IssueField(
                                "", "Voice", "Text", 3, false, 0, 0, false, false, true, false
                            )
                        )
                    } else {
                        viewModel.groupList.add(
                            IssueField("", "Voice", "Text", 3, false, 0, 0, false, false, true, false)
                        )
                    }
                    adapter.notifyItemInserted(getFieldPosition("Voice"))
                }
                adapter.updateVoiceField(newFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            input?.close()
        }
    }

    /**
     * Counts required rows and how many have a value, and returns true only when the two counts
     * are equal, so a list with no required rows passes. Rows whose names are not system names are
     * checked among the custom fields.
     */
    private fun hasRequiredFields(): Boolean {
        var required = 0
        var filled = 0
        for (index in viewModel.groupList.indices) {
            val field = viewModel.groupList[index]
            if (field.isRequired) {
                required++
                println("Name: ${field.name}")
                val check = when (field.name) {
                    "Name" -> checkField(index, issue?.name)
                    "Description" -> checkField(index, issue?.description)
                    "Priority" -> checkField(index, issue?.priority?.name)
                    "Asset" -> checkField(index, issue?.asset)
                    "Category" -> checkField(index, issue?.category?.name)
                    "Facilities" -> checkField(index, issue?.facilities)
                    "Spaces" -> checkField(index, issue?.spaces)
                    "Location" -> checkField(index, issue?.location)
                    "RequestedBy" -> checkField(index, issue?.requestedBy)
                    "AssignedTo" -> checkField(index, issue?.assignedTo)
                    "DueDate" -> checkField(index, issue?.dueDate)
                    else -> checkCustomFields(field.name)
                }
                println("Has value: $check")
                if (check) {
                    filled++
                }
            }
        }
        return required == filled
    }

    private fun checkCustomFields(customFieldName: String): Boolean {
        // issue.customFields must be non-null here. The first field with a matching definition
        // name decides the result, and no match counts as empty.
        for (field in issue?.customFields!!) {
            if (customFieldName == field.customFieldDefinition.name) {
                return checkField(0, field.value)
            }
        }
        return false
    }

    /**
     * The position is not used. A String or ArrayList counts when non-empty, an Int when at least
     * 0 (so 0 passes and -1 fails), an Array when non-empty, and anything else when non-null.
     */
    private fun checkField(position: Int, data: Any?): Boolean {
        return when (data) {
            is String -> {
                data.isNotEmpty()
            }
            is Int -> {
                data >= 0
            }
            is ArrayList<*> -> {
                data.isNotEmpty()
            }
            is Array<*> -> {
                data.isNotEmpty()
            }
            else -> {
                data != null
            }
        }
    }

    private fun onSave() {
        if (!hasRequiredFields()) {
            Toast.makeText(requireContext(), getString(R.string.error_required_fileds), Toast.LENGTH_SHORT).show()
            return
        }

        // selectFields collects the names of changed fields as text shaped like a JSON object,
        // sent as the "select" parameter. For example, a changed name and due date give
        // {"Name","DueDate"}. Its length is 1 while only "{" is in it, which is why each later
        // field adds a comma only when the length exceeds 1.
        val issueObject = JsonObject()

        // hasChanges decides whether anything is sent at all. Without changes the screen just goes
        // back.
        var hasChanges = false
        var selectFields = StringBuilder()
        selectFields.append("{")

        // Status
        if (!issue!!.status?.name.isNullOrEmpty() && issue!!.status?.name != viewModel.selectedIssue?.status?.name) {
            issueObject.add("Status", JsonObject().apply {
                addProperty("Id", viewModel.getStatusId(issue!!.status?.name!!))
            })
            selectFields.append("\"Status\"")
            hasChanges = true
        }

        // Name
        if (!issue!!.name.isNullOrEmpty() && issue!!.name != viewModel.selectedIssue?.name) {
            issueObject.addProperty("Name", issue!!.name)
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Name\"")
            hasChanges = true
        }

        // Description
        if (issue!!.description ?: "" != viewModel.selectedIssue?.description ?: "") {
            issueObject.addProperty("Description", issue!!.description)
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Description\"")
            hasChanges = true
        }

        // Priority
        if (issue!!.priority?.name ?: "" != viewModel.selectedIssue?.priority?.name ?: "") {
            // When the name has no known id, the field is still listed in select but is left out
            // of the body.
            val priorityId = viewModel.getPriorityId(issue!!.priority?.name ?: "")
            if (priorityId.isNotEmpty()) {
                issueObject.add("Priority", JsonObject().apply {
                    addProperty("Id", priorityId)
                })
            }
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Priority\"")
            hasChanges = true
        }

        // Category
        if (issue!!.category?.name ?: "" != viewModel.selectedIssue?.category?.name ?: "") {
            val categoryId = viewModel.getCategoryId(issue!!.category?.name ?: "")
            if (categoryId.isNotEmpty()) {
                issueObject.add("Category", JsonObject().apply {
                    addProperty("Id", categoryId)
                })
            }
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Category\"")
            hasChanges = true
        }

        // Space
        if ((!issue!!.spaces.isNullOrEmpty() && !viewModel.selectedIssue?.spaces.isNullOrEmpty()
                    && issue!!.spaces!![0].id != viewModel.selectedIssue?.spaces!![0].id) || issue!!.spaces?.size != viewModel.selectedIssue?.spaces?.size
        ) {
            if (!issue!!.spaces.isNullOrEmpty()) {
                issueObject.add("Spaces", JsonArray().apply {
                    add(JsonObject().apply {
                        addProperty("Id", issue!!.spaces!![0].id)
                    })
                })
            }
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Spaces\"")
            hasChanges = true
        }

        // Location
        if (issue!!.location?.id != viewModel.selectedIssue?.location?.id) {
            if (issue!!.location != null) {
                issueObject.add("Location", JsonObject().apply {
                    addProperty("Id", issue!!.location?.id)
                })
            }
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Location\"")
            hasChanges = true
        }

        // Asset
        if (issue!!.asset?.id != viewModel.selectedIssue?.asset?.id) {
            if (issue!!.asset != null) {
                issueObject.add("Asset", JsonObject().apply {
                    addProperty("Id", issue!!.asset?.id)
                })
            }
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"Asset\"")
            hasChanges = true
        }

        // Assigned to
        if (assignedToHasChanges()) {
            val assignedToArray = JsonArray()
            for (assignedTo in issue!!.assignedTo!!) {
                assignedToArray.add(JsonObject().apply {
                    addProperty("Id", assignedTo.id)
                })
            }
            issueObject.add("AssignedTo", assignedToArray)
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"AssignedTo\"")
            hasAssignedToChanges = true
            hasChanges = true
        }

        // Requested By
        if (issue!!.requestedBy ?: "" != viewModel.selectedIssue?.requestedBy ?: "") {
            issueObject.addProperty("RequestedBy", issue!!.requestedBy)
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"RequestedBy\"")
            hasChanges = true
        }

        // Due Date
        if (issue!!.dueDate != null && issue!!.dueDate != viewModel.selectedIssue?.dueDate ?: "") {
            issueObject.addProperty("DueDate", issue!!.dueDate)
            if (selectFields.length > 1) selectFields.append(",")
            selectFields.append("\"DueDate\"")
            hasChanges = true
        }

        // CustomFields
        if (!issue!!.customFields.isNullOrEmpty() || !viewModel.selectedIssue?.customFields.isNullOrEmpty()) {
            val customFieldsArray = JsonArray()
            var isCFChanged = false
            for (groupField in viewModel.groupList) {
                if (!groupField.isSystem && !groupField.isGroup) {
                    val findInIssue = if (issue!!.customFields != null) {
                        issue!!.customFields!!.find {
                            it.customFieldDefinition.name == groupField.name
                        }
                    } else {
                        null
                    }

                    val findInSelected = if (viewModel.selectedIssue?.customFields != null) {
                        viewModel.selectedIssue!!.customFields!!.find {
                            it.customFieldDefinition.name == groupField.name
                        }
                    } else {
                        null
                    }

                    if (findInIssue != null) {
                        customFieldsArray.add(JsonObject().apply {
                            addProperty("Id", groupField.id)
                            when (findInIssue.value) {
                                is String -> addProperty("Value", findInIssue.value as String)
                                is Int -> addProperty("Value", findInIssue.value as Int)
                                is Double -> addProperty("Value", findInIssue.value as Double)
                                is Boolean -> addProperty("Value", findInIssue.value as Boolean)
                                else -> addProperty("Value", "")
                            }
                        })
                    }
                    if (findInIssue?.value != findInSelected?.value) {
                        isCFChanged = true
                    }

                }
            }
            if (isCFChanged) {
                issueObject.add("CustomFields", customFieldsArray)
                if (selectFields.length > 1) selectFields.append(",")
                selectFields.append("\"CustomFields\"")
                hasChanges = true
            }
        }

        // Pending images count as a change, so saving goes through the request path instead of
        // simply going back.
        hasChanges = if (viewModel.offlineImages.isNotEmpty()) true else hasChanges

        selectFields.append("}")

        println("JSON: $issueObject")

        if (hasChanges) {
            println("Has changes")

            val headerMap = mutableMapOf<String, String>()
            headerMap["clientname"] = viewModel.selectedWorkspaceItem?.name.toString()
            headerMap["projectId"] = viewModel.selectedProjectItem?.id.toString()
            // The select header tells the request which fields the body carries.
            headerMap["select"] = selectFields.toString()

            println("select: $selectFields")

            showProgressDialog(requireActivity(), true)

            // Save all
            if (isCreatingNewIssue) {
                CoroutineScope(Dispatchers.IO).launch {
                    postNewIssue(this@IssueProfileNewFragment, headerMap, issueObject)
                }
            } else {
                // When the assignees changed and both the old and the new lists are non-empty, the
                // save goes through clearAssignedTo. Every other update goes straight to
                // saveIssue.
                if (hasAssignedToChanges && !viewModel.selectedIssue?.assignedTo.isNullOrEmpty() && !issue!!.assignedTo.isNullOrEmpty()) {
                    CoroutineScope(Dispatchers.IO).launch {
                        clearAssignedTo(this@IssueProfileNewFragment, headerMap, issueObject)
                    }
                } else {
                    saveIssue(headerMap, issueObject)
                }
            }
        } else {
            println("No changes")
            back(requireActivity())
        }
    }

    /**
     * Runs SaveIssueAction on an IO coroutine with the prepared headers and body.
     */
    fun saveIssue(
        headerMap: MutableMap<String, String>,
        issueObject: JsonObject,
    ) = CoroutineScope(Dispatchers.IO).launch {
        SaveIssueAction(this@IssueProfileNewFragment, headerMap, issueObject)()
    }

    /**
     * Both lists null means no change. Two non-null lists are compared as ordered id lists, so [a,
     * b] against [b, a] counts as a change. Otherwise there is a change only when exactly one side
     * is empty or null, so null against an empty list is no change.
     */
    private fun assignedToHasChanges(): Boolean {
        if (issue!!.assignedTo == null && viewModel.selectedIssue?.assignedTo == null) {
            return false
        }

        if (issue!!.assignedTo != null && viewModel.selectedIssue?.assignedTo != null) {
            if (issue!!.assignedTo!!.map { it.id } != viewModel.selectedIssue?.assignedTo!!.map { it.id }) {
                return true
            }
        }

        return (issue!!.assignedTo.isNullOrEmpty() && !viewModel.selectedIssue?.assignedTo.isNullOrEmpty()) || (!issue!!.assignedTo.isNullOrEmpty() && viewModel.selectedIssue?.assignedTo.isNullOrEmpty())
    }

    override fun onPause() {
        isForeground = false
        super.onPause()
    }

    /**
     * updateRecyclerviews runs on every resume, including the return from CameraFragment, which is
     * how captured images get queued.
     */
    override fun onResume() {
        super.onResume()
        isForeground = true
        updateRecyclerviews()
    }

    /**
     * These flags tell BaseFragment to hide the side bar completely and to hide the top bar while
     * this screen is shown.
     */
    override fun isShowingSideBar() = false

    override fun isShowingTopBar() = false

    override fun hideSideCompletely() = true
}

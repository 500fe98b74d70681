/*
 * A bottom-anchored dialog that lists the server names in BASE_NAME_LIST and marks the row whose
 * index is stored in PrefsUtils().selectedServer. It also lets the user add a new name and URL
 * pair or edit an existing one. Tapping a row selects that server and opens the edit form, and the
 * add image opens an empty form. Save becomes enabled only after testServer gets a successful
 * reply, or an authorization-denied reply, through the shared view model. Any text edit disables
 * Save again. Saving writes the in-memory BASE lists and the persisted name and URL lists at
 * matching positions. The host supplies progress and error display through the showProgress and
 * showError callbacks.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.responses.errors.ErrorResponse
import com.lantavex.util.BASE_NAME_LIST
import com.lantavex.util.BASE_URL_LIST
import com.lantavex.util.PrefsUtils
import com.lantavex.viewmodels.FragmentSharedViewModel

import java.util.LinkedHashMap

import org.json.JSONObject

import retrofit2.Response

/**
 * Implements View.OnClickListener so that one onClick handles the add image, the Save button and
 * the test button by comparing view references.
 */
class ServerDialog(context: Context, private val viewModel: FragmentSharedViewModel) : AlertDialog(context), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var serverAdapter: GenericAdapter<String>
    /**
     * A value of -1 means the form is creating a new server. Any other value is the index in
     * BASE_NAME_LIST and BASE_URL_LIST being edited, as set by showEditServerLayout.
     */
    private var serverEditingPosition: Int = -1
    private lateinit var addServerLayout: ConstraintLayout
    private lateinit var addServerImage: ImageView
    private lateinit var nameInput: EditText
    private lateinit var urlInput: EditText
    private lateinit var updateBtn: Button
    private lateinit var ntlmSwitch: SwitchCompat
    private lateinit var testBtn: Button

    /**
     * Every lateinit view is first assigned here, after super.show(). The listeners, the adapter
     * and the form methods all rely on show() having run.
     */
    override fun show() {
        super.show()
        this.setCancelable(true)
        setContentView(R.layout.dialog_server)

        recyclerView = this.findViewById(R.id.server_recycler_view)
        addServerLayout = this.findViewById(R.id.add_server_layout)
        addServerImage = this.findViewById(R.id.add_server_image)
        updateBtn = this.findViewById(R.id.update_btn)
        testBtn = this.findViewById(R.id.test_btn)
        nameInput = this.findViewById(R.id.server_name_input)
        urlInput = this.findViewById(R.id.server_url_input)
        ntlmSwitch = this.findViewById(R.id.ntlm_switch)

        // Save stays disabled until serverTested enables it after a passing test.
        updateBtn.isEnabled = false

        initServerAdapter()
        setTextChangeListener()

        addServerImage.setOnClickListener(this)
        updateBtn.setOnClickListener(this)
        testBtn.setOnClickListener(this)

        val params = WindowManager.LayoutParams()
        val window = this.window
        window!!.apply {
            this.setBackgroundDrawableResource(android.R.color.transparent)
            this.setDimAmount(0.3f)
            // Clearing these two flags lets the EditTexts in this AlertDialog take focus and bring
            // up the soft keyboard.
            this.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
            this.setGravity(Gravity.BOTTOM)
            // Copying the current attributes keeps the existing window settings and overrides only
            // the size. The dialog spans the full screen width, and its height fits the content.
            params.copyFrom(this.attributes)
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            this.attributes = params
        }
    }

    private fun setTextChangeListener() {
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any change to the name or URL requires a new successful test before saving. This
                // also fires on programmatic setText calls.
                if (updateBtn.isEnabled) updateBtn.isEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {

            }

        }
        nameInput.addTextChangedListener(watcher)
        urlInput.addTextChangedListener(watcher)
    }

    private fun initServerAdapter() {
        // The adapter is backed directly by BASE_NAME_LIST. Any change to that list in onClick
        // must be followed by a matching notify call.
        serverAdapter = object : GenericAdapter<String>(BASE_NAME_LIST) {
            override fun configure(item: String, holder: GenericHolder, position: Int) {
                with(holder.itemView) {
                    val name = findViewById<TextView>(R.id.name_text)
                    name.text = item
                    val selected = findViewById<ImageView>(R.id.selected_image)
                    // The selected index is read from PrefsUtils on every bind. Only the row whose
                    // position equals that index shows the check image.
                    selected.visibility = if (PrefsUtils().selectedServer == position) View.VISIBLE else View.GONE
                }
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_server
            }
        }
        serverAdapter.setOnItemClick { item ->
            val position = BASE_NAME_LIST.indexOf(item)
            PrefsUtils().selectedServer = position
            // Rebinding every row moves the check image off the previously selected row.
            serverAdapter.notifyDataSetChanged()
            showEditServerLayout(position)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = serverAdapter
    }

    override fun onClick(v: View?) {
        when (v!!) {
            addServerImage -> {
                showEditServerLayout(-1)
            }
            updateBtn -> {
                if (nameInput.text.isNullOrEmpty()) {
                    nameInput.error = context.getString(R.string.error_name)
                } else if (urlInput.text.isNullOrEmpty()) {
                    urlInput.error = context.getString(R.string.error_name)
                } else {
                    // The persisted name and URL lists are parallel, so the same index must be
                    // written in both. They hold the saved servers, which follow the built-in
                    // ones in BASE_NAME_LIST; a new server or an edited built-in one is appended.
                    val nameList = PrefsUtils().getList("servers_name_list")
                    val urlList = PrefsUtils().getList("servers_url_list")
                    // For example, if BASE_NAME_LIST has 5 entries and 2 are saved, the first 3
                    // are built-in. Editing position 4 gives savedPosition 1, so index 1 is
                    // overwritten. Editing built-in position 1 gives -2, and a new server (-1)
                    // gives -4, so both are appended.
                    val savedPosition = serverEditingPosition - (BASE_NAME_LIST.size - nameList.size)
                    if (savedPosition < 0) {
                        nameList.add(nameInput.text.toString())
                        urlList.add(urlInput.text.toString())
                        BASE_NAME_LIST.add(nameInput.text.toString())
                        BASE_URL_LIST.add(urlInput.text.toString())
                        // The new entry is always the last row, so only that index is announced to
                        // the adapter.
                        serverAdapter.notifyItemInserted(BASE_NAME_LIST.size - 1)
                    } else {
                        nameList[savedPosition] = nameInput.text.toString()
                        urlList[savedPosition] = urlInput.text.toString()
                        BASE_NAME_LIST[serverEditingPosition] = nameInput.text.toString()
                        BASE_URL_LIST[serverEditingPosition] = urlInput.text.toString()
                        serverAdapter.notifyItemChanged(serverEditingPosition)
                    }
                    PrefsUtils().putList("servers_name_list", nameList)
                    PrefsUtils().putList("servers_url_list", urlList)
                    // Clearing the fields fires the text watcher. That disables Save, so the next
                    // save needs a fresh test.
                    nameInput.setText("")
                    urlInput.setText("")
                    addServerLayout.visibility = View.INVISIBLE
                }
            }
            testBtn -> {
                testServer()
            }
        }
    }

    /**
     * The setText calls below fire the text watcher, so opening the form always leaves Save
     * disabled until the server is tested.
     */
    private fun showEditServerLayout(position: Int) {
        serverEditingPosition = position
        if (position >= 0) {
            updateBtn.text = context.getString(R.string.update)
            nameInput.setText(BASE_NAME_LIST[position])
            urlInput.setText(BASE_URL_LIST[position])
        } else {
            updateBtn.text = context.getString(R.string.create)
            nameInput.setText("")
            urlInput.setText("")
        }
        addServerLayout.visibility = View.VISIBLE
    }

    private fun testServer() {
        if (nameInput.text.isNullOrEmpty()) {
            nameInput.error = context.getString(R.string.error_name)
        } else if (urlInput.text.isNullOrEmpty()) {
            urlInput.error = context.getString(R.string.error_name)
        } else {
            showProgress?.invoke(true)
            var url = urlInput.text.toString()
            if (url.takeLast(1) != "/") {
                url += "/"
            }
            url += "clients"
            // The callback hides the progress indicator before it handles any outcome.
            viewModel.testNewServer(LinkedHashMap(), url) { result: Response<ErrorResponse>? ->
                showProgress?.invoke(false)
                // A null response is reported as a network security error rather than as a server
                // error.
                if (result == null) {
                    showError?.invoke(
                        R.string.error_network_security, R.string.error_network_security_message
                    )
                } else {
                    if (result.isSuccessful) {
                        serverTested()
                    } else {
                        // The error body is parsed as JSON and its "Message" field is read. An
                        // empty body, non-JSON text or a missing key throws, and the catch shows
                        // the same server error as any other message.
                        try {
                            val message = JSONObject(
                                result.errorBody()?.string() ?: ""
                            ).getString("Message")
                            // An authorization rejection still means the server is reachable
                            if (message == "Authorization has been denied for this request.") {
                                serverTested()
                            } else {
                                showError?.invoke(
                                    R.string.error_network_security, R.string.error_server_message
                                )
                            }
                        } catch (e: Exception) {
                            showError?.invoke(
                                R.string.error_network_security, R.string.error_server_message
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * This only enables Save. Any later edit to the name or URL disables it again through the
     * watcher.
     */
    private fun serverTested() {
        updateBtn.isEnabled = true
    }

    /**
     * Both callbacks are optional. Every call site uses ?.invoke, so nothing is shown if the host
     * never sets them.
     */
    var showProgress: ((show: Boolean) -> Unit)? = null
    var showError: ((title: Int, message: Int) -> Unit)? = null
    /**
     * JvmName gives these setters the names showProgress and showError on the JVM. That keeps them
     * from clashing with the setShowProgress and setShowError setters generated for the var
     * properties above.
     */
    @JvmName("showProgress") fun setShowProgress(showProgress: (show: Boolean) -> Unit) { this.showProgress = showProgress }
    @JvmName("showError") fun setShowError(showError: (title: Int, message: Int) -> Unit) { this.showError = showError }

    /**
     * Back press simply dismisses the dialog. Unsaved form input and any pending test result are
     * left unhandled.
     */
    override fun onBackPressed() {
        this.dismiss()
    }
}

/*
 * Builds the whole picker in show(): it shows the dialog, sets its layout, starts the selection
 * from the users already assigned, then wires the list, the search box and the two buttons.
 * selectedUsers is the one shared state: binding a row reads it to mark the name, a tap toggles a
 * user in or out by id, and Select passes it to the callback. setOnUserSelected has to be called
 * before Select is pressed, or the choice is dropped.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.User
import com.lantavex.models.responses.issues.AssignedTo

/**
 * Picks any number of users from a list narrowed by the search text. Select hands the picked users
 * to the callback set with setOnUserSelected.
 */
class SelectUserDialog(context: Context) : AlertDialog(context) {
    private lateinit var userAdapter: GenericAdapter<User>
    private val selectedUsers = arrayListOf<User>()
    /**
     * Null until setOnUserSelected is called; Select then only closes the dialog.
     */
    private var onUserSelected: ((List<User>) -> Unit)? = null

    fun setOnUserSelected(onUserSelected: (List<User>) -> Unit) {
        this.onUserSelected = onUserSelected
    }

    fun show(users: ArrayList<User>, selected: List<AssignedTo>?) {
        show()
        // Back and outside taps no longer close it, so only Select or Cancel ends the dialog.
        setCancelable(false)
        setContentView(R.layout.dialog_select)
        val titleTextView = findViewById<TextView>(R.id.title_text)
        titleTextView.text = context.getString(R.string.select_user)

        // Users already assigned start selected; they are matched by id.
        selectedUsers.addAll(users.filter { user -> selected?.any { it.id == user.id } == true })

        // The adapter gets a copy, since filtering refills its list in place.
        userAdapter = object : GenericAdapter<User>(ArrayList(users)) {
            override fun configure(item: User, holder: GenericHolder, position: Int) {
                // Even positions get white and odd ones gray, so rows alternate: 0 white, 1 gray,
                // 2 white.
                val color = if (position % 2 == 0) R.color.white else R.color.gray_background
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color))
                val name = holder.itemView.findViewById<TextView>(R.id.name_text)
                name.text = item.name
                name.isSelected = selectedUsers.any { it.id == item.id }
            }

            // Case-insensitive substring test, so "ann" matches "Joanna"; a user with no name
            // never matches.
            override fun isMatch(item: User, constraint: CharSequence): Boolean =
                item.name?.contains(constraint, true) ?: false

            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_select_user
            }
        }

        // A tap adds the user to the selection, or takes a selected one out.
        userAdapter.setOnItemPositionClick { item, position ->
            if (!selectedUsers.removeAll { it.id == item.id }) selectedUsers.add(item)
            // Marks this row as changed, so it is drawn again and its selected mark follows the
            // new state.
            userAdapter.notifyItemChanged(position)
        }

        val userRecyclerview: RecyclerView = findViewById(R.id.user_recyclerview)
        userRecyclerview.layoutManager = LinearLayoutManager(context)
        userRecyclerview.adapter = userAdapter

        val searchInput = findViewById<SearchView>(R.id.search_input)
        searchInput.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each change.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // The list is narrowed on every change; an empty text shows every user again.
                userAdapter.filter.filter(newText)
                return false
            }
        })

        findViewById<Button>(R.id.select_btn).setOnClickListener {
            // The callback gets the dialog's own list, including users hidden by the current
            // search text.
            onUserSelected?.invoke(selectedUsers)
            dismiss()
        }

        findViewById<Button>(R.id.cancel_btn).setOnClickListener {
            dismiss()
        }

        val window = this.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setDimAmount(0.5f)
        // Cleared so the search field can take focus and bring up the soft keyboard inside the
        // dialog.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        val wlp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        // Starts from the current attributes so only the size changes; the window then wraps its
        // content instead of keeping its default width.
        wlp.copyFrom(window.attributes)
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
    }
}

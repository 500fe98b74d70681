/*
 * Lists comments in a RecyclerView through ChatViewHolder: updateData loads the whole list once
 * and then appends only comments it does not yet hold, and binding decides for each row whether a
 * date heading shows.
 */
package com.lantavex.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.viewholders.ChatViewHolder
import com.lantavex.models.responses.issues.Comment
import com.lantavex.util.DateUtils

class ChatAdapter(): RecyclerView.Adapter<ChatViewHolder>() {

    private val commentList = arrayListOf<Comment>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_chat, parent, false)
        return ChatViewHolder(view)
    }

    override fun getItemCount() = commentList.size

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        // The || short-circuits, so position - 1 is only read after the first row; a heading shows
        // on row 0 and wherever the formatted date differs from the row above.
        val showDate = position == 0
                || DateUtils.isoToString(commentList[position - 1].timestamp, false) != DateUtils.isoToString(commentList[position].timestamp, false)
        holder.bind(commentList[position], showDate)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newList: List<Comment>) {
        if(commentList.isEmpty()) {
            commentList.addAll(newList)
            notifyDataSetChanged()
        } else {
            val firstNewItemIndex = commentList.size
            var insertedCount = 0
            newList.forEach {
                // Duplicates are found with equals on Comment, so only new items are appended at
                // the end.
                if(!commentList.contains(it)) {
                    commentList.add(it)
                    insertedCount++
                }
            }
            if(insertedCount>0)
                notifyItemRangeInserted(firstNewItemIndex, insertedCount)
        }
    }
}

/*
 * Fills one chat row from a Comment: sender name, message text, time, an optional date header and
 * an optional preview image decoded from base64. Every optional part is set visible or gone on
 * each bind, because recycled rows keep the state of the comment they showed before.
 */
package com.lantavex.adapters.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.models.responses.issues.Comment
import com.lantavex.util.DateUtils
import com.lantavex.util.ImageUtils

class ChatViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val name: TextView = view.findViewById(R.id.name_text)
    private val message: TextView = view.findViewById(R.id.message_text)
    private val time: TextView = view.findViewById(R.id.time_text)
    private val image: ImageView = view.findViewById(R.id.image)
    private val date: TextView = view.findViewById(R.id.date_text)
    private val dateLayout: LinearLayout = view.findViewById(R.id.date_layout)


    fun bind(comment: Comment, showDate: Boolean) {
        // The caller decides showDate; the same timestamp is formatted with false here and with
        // true below for the time label.
        if (showDate) {
            date.text = DateUtils.isoToString(comment.timestamp, false)
            dateLayout.visibility = View.VISIBLE
        } else {
            dateLayout.visibility = View.GONE
        }

        name.text = comment.sender.name

        if(comment.comment.isNotEmpty()) {
            message.text = comment.comment
            message.visibility = View.VISIBLE
        } else {
            message.visibility = View.GONE
        }

        time.text = DateUtils.isoToString(comment.timestamp, true)

        // A null or empty preview hides the image instead of decoding anything.
        if(!comment.preview.isNullOrEmpty()) {
            val bitmap = ImageUtils.base64ToBitmap(comment.preview)
            image.setImageBitmap(bitmap)
            image.visibility = View.VISIBLE
        } else {
            image.visibility = View.GONE
        }
    }
}

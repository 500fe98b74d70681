/*
 * Shows an issue's images in a horizontal strip nested inside one row of the issue profile list.
 * At construction the holder picks one of two inner adapters from the outer adapter's
 * creating-new-issue and offline flags. bind checks the same flags, so it updates the adapter that
 * was actually initialised. New or offline issues show local Uris loaded with Glide, while
 * existing issues show Comment previews decoded from base64.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.adapters.IssueProfileAdapter
import com.lantavex.models.responses.issues.Comment
import com.lantavex.util.ImageUtils

class IssueProfileImagesViewHolder(view: View, private val adapter: IssueProfileAdapter) : RecyclerView.ViewHolder(view) {

    private val nameText: TextView = view.findViewById(R.id.name_text)
    private val recyclerView: RecyclerView = view.findViewById(R.id.value_recyclerview)
    private lateinit var newIssueImageAdapter: GenericAdapter<Uri>
    private lateinit var imageAdapter: GenericAdapter<Comment>

    init {
        // Only the adapter chosen here is initialised, so both flags must keep the same values for
        // the holder's lifetime.
        if(adapter.isCreatingNewIssue || adapter.isOffline) {
            initNewIssueAdapter()
        } else {
            initImageAdapter()
        }
    }

    /**
     * Only the list that matches the current mode is read, and it must be non-null; the other
     * argument may be null.
     */
    fun bind(newImageList: ArrayList<Uri>?, imageList: ArrayList<Comment>?) {

        if(adapter.isCreatingNewIssue || adapter.isOffline) {
            println("update holder")
            newIssueImageAdapter.updateList(newImageList!!)
        } else {
            imageAdapter.updateList(imageList!!)
        }
    }

    private fun initNewIssueAdapter() {
        // Starts empty; items arrive later through bind via updateList.
        newIssueImageAdapter = object: GenericAdapter<Uri>(items = ArrayList()) {
            override fun getItemViewType(position: Int): Int = R.layout.adapter_image

            override fun configure(item: Uri, holder: GenericHolder, position: Int) {
                // Disk and memory caching are both off, so each configure reloads the Uri from its
                // source instead of reusing a cached copy.
                Glide
                    .with(holder.itemView.findViewById<ImageView>(R.id.image))
                    .load(item)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.itemView.findViewById<ImageView>(R.id.image))

            }
        }
        // Scrolls horizontally in normal order.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = newIssueImageAdapter
    }

    private fun initImageAdapter()  {
        imageAdapter = object: GenericAdapter<Comment>(items = ArrayList()) {
            override fun configure(item: Comment, holder: GenericHolder, position: Int) {
                // Each Comment's preview must be a non-null base64 image string; it is decoded to
                // a new Bitmap every time a cell is configured.
                val bitmap: Bitmap = ImageUtils.base64ToBitmap(item.preview!!)
                holder.itemView.findViewById<ImageView>(R.id.image).setImageBitmap(bitmap)
            }

            override fun getItemViewType(position: Int): Int = R.layout.adapter_image

        }
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = imageAdapter
    }

}

/*
 * Shows a focusable popup with gallery, take-photo and cancel entries and a horizontal strip of
 * image thumbnails. init inflates popup_image_menu, wires the three entries to this object's
 * onClick and builds the PopupWindow. It must run before show, showNewIssue or any click, because
 * both lateinit fields are set only there. show fills the strip from Comment previews decoded from
 * base64, while showNewIssue loads Uris through Glide, and both dismiss the popup when a thumbnail
 * is tapped.
 */
package com.lantavex.popups

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.responses.issues.Comment
import com.lantavex.util.ImageUtils

class ImageMenuPopup(private val context: Context) : View.OnClickListener {
    private lateinit var popupWindow: PopupWindow
    private lateinit var popupView: View

    var onGalleryClick: (() -> Unit)? = null
    var onTakeImageClick: (() -> Unit)? = null
    @JvmName("onGalleryClick") fun setOnGalleryClick(onGalleryClick: () -> Unit) { this.onGalleryClick = onGalleryClick }
    @JvmName("onTakeImageClick") fun setOnTakeImageClick(onTakeImageClick: () -> Unit) { this.onTakeImageClick = onTakeImageClick }
    fun init() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        popupView = inflater.inflate(R.layout.popup_image_menu, null)

        // All three entries route through onClick below, which tells them apart by view id.
        popupView.findViewById<TextView>(R.id.gallery_text).setOnClickListener(this)

        popupView.findViewById<TextView>(R.id.take_photo_text).setOnClickListener(this)

        popupView.findViewById<TextView>(R.id.cancel_text).setOnClickListener(this)

        val width: Int = context.resources.getDimension(R.dimen.popup_menu_width).toInt()
        val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        val focusable = true
        popupWindow = PopupWindow(popupView, width, height, focusable)

        // Taps on the popup's background, outside any entry or thumbnail, also close it.
        popupView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (popupWindow.isShowing) popupWindow.dismiss()
            }
        })
    }

    fun show(anchorView: View, imageViewItems: ArrayList<Comment>) {
        val adapter = object : GenericAdapter<Comment>(imageViewItems) {
            override fun getItemViewType(position: Int) = R.layout.adapter_image_menu

            override fun configure(
                item: Comment, holder: GenericHolder, position: Int
            ) {
                // preview!! throws NullPointerException for a Comment with no preview, so every
                // Comment passed in needs one.
                val bitmap = ImageUtils.base64ToBitmap(item.preview!!)

                (holder.itemView as ImageView).setImageBitmap(bitmap)
            }
        }
        // Tapping a thumbnail only closes the popup, and the tapped item is ignored.
        adapter.setOnItemClick { popupWindow.dismiss() }

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // Negating the dimensions shifts the popup left and up from its default drop-down spot
        // below the anchor by those amounts.
        popupWindow.showAsDropDown(
            anchorView,
            -context.resources.getDimension(R.dimen.image_popup_x_off).toInt(),
            -context.resources.getDimension(R.dimen.image_popup_y_off).toInt()
        )
    }

    fun showNewIssue(anchorView: View, imageUris: ArrayList<Uri>) {
        val adapter = object : GenericAdapter<Uri>(imageUris) {
            override fun getItemViewType(position: Int) = R.layout.adapter_image_menu

            override fun configure(item: Uri, holder: GenericHolder, position: Int) {
                // Disk and memory caching are both off, so each bind reads the Uri's current
                // content.
                Glide.with(holder.itemView).load(item)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.itemView as ImageView)
            }
        }
        adapter.setOnItemClick { popupWindow.dismiss() }

        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        popupWindow.showAsDropDown(
            anchorView,
            -context.resources.getDimension(R.dimen.image_popup_x_off).toInt(),
            -context.resources.getDimension(R.dimen.image_popup_y_off).toInt()
        )
    }

    override fun onClick(v: View?) {
        // Every click dismisses first, so cancel_text, which matches no branch below, just closes
        // the popup.
        popupWindow.dismiss()

        // v!! throws if the listener is called with a null view.
        when (v!!.id) {
            R.id.gallery_text -> onGalleryClick?.invoke()
            R.id.take_photo_text -> onTakeImageClick?.invoke()
        }
    }
}

/*
 * Shows a modal dialog listing components (Asset items) from the shared view model, lets the user
 * pick one and passes it to onComponentSelected. Callers use show(selectedAsset), which builds the
 * whole UI: search box, buttons, adapter, scroll listener and the first list from
 * viewModel.components. getAssets fetches further pages through the view model, using
 * viewModel.componentPage and viewModel.components as shared paging state, then refreshes the
 * adapter on the main thread. isLoading gates scroll-triggered loads, while selectedAsset and
 * selectedPosition track the highlighted row.
 */
package com.lantavex.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavex.R
import com.lantavex.adapters.GenericAdapter
import com.lantavex.models.responses.asset.Asset
import com.lantavex.util.PAGINATION_SIZE
import com.lantavex.viewmodels.FragmentSharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class SelectComponentDialog(context: Context, private val viewModel: FragmentSharedViewModel) :
    AlertDialog(context) {
    /**
     * Set only in show, so getAssets, which reads searchInput, must not run before show.
     */
    private lateinit var assetAdapter: GenericAdapter<Asset>
    private lateinit var searchInput: SearchView
    private var selectedAsset: Asset? = null
    var onComponentSelected: ((Asset) -> Unit)? = null
    @JvmName("onComponentSelected") fun setOnComponentSelected(onComponentSelected: (Asset) -> Unit) { this.onComponentSelected = onComponentSelected }
    /**
     * -1 means no row is known to be selected; set by configure when a bound row matches
     * selectedAsset, and by row clicks.
     */
    private var selectedPosition = -1
    private var oldSelectedPosition = -1
    /**
     * Query used by the last fetch; getAssets compares against it to detect a new search.
     */
    private var lastSearchWord = ""
    private lateinit var progressBar: ProgressBar
    private var isLoading = false

    /**
     * The passed asset becomes the initial selection and is highlighted when its row is bound.
     */
    fun show(selectedAsset: Asset?) {
        show()
        setCancelable(false)
        setContentView(R.layout.dialog_select)
        val titleTextView = findViewById<TextView>(R.id.title_text)
        titleTextView.text = context.getString(R.string.select_component)
        searchInput = findViewById(R.id.search_input)
        searchInput.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only a submitted query fetches; returning false leaves SearchView's default handling
            // in place, and typing alone fetches nothing.
            override fun onQueryTextSubmit(query: String?): Boolean {
                getAssets()
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        this.selectedAsset = selectedAsset
        val selectBtn = findViewById<Button>(R.id.select_btn)
        // With nothing selected, a click disables the button instead of closing the dialog.
        selectBtn.setOnClickListener {
            if (this.selectedAsset != null) {
                onComponentSelected?.invoke(this.selectedAsset!!)
                dismiss()
            }else{
                selectBtn.isEnabled = false
            }
        }

        // The button is only switched on here when a preselection exists; otherwise a row click
        // enables it.
        if (this.selectedAsset != null) {
            selectBtn.isEnabled = true
        }

        val cancelBtn = findViewById<Button>(R.id.cancel_btn)
        cancelBtn.setOnClickListener {
            this.dismiss()
        }

        assetAdapter = object : GenericAdapter<Asset>(arrayListOf()) {
            override fun configure(item: Asset, holder: GenericHolder, position: Int) {
                // Rows alternate colors: position 0 white, 1 gray, 2 white.
                val color = if (position % 2 == 0) R.color.white else R.color.gray_background
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, color))
                val assetName = holder.itemView.findViewById<TextView>(R.id.name_text)
                assetName.text = item.name

                // Matching by id highlights the chosen asset even when the list holds a different
                // instance, and records its row for later notifyItemChanged calls.
                if (this@SelectComponentDialog.selectedAsset?.id == item.id) {
                    val name = holder.itemView.findViewById<TextView>(R.id.name_text)
                    name.isSelected = true
                    selectedPosition = position

                } else {
                    val name = holder.itemView.findViewById<TextView>(R.id.name_text)
                    name.isSelected = false
                }
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.adapter_select_user
            }
        }

        progressBar = findViewById(R.id.progress_bar)
        val assetRecyclerView: RecyclerView = findViewById(R.id.user_recyclerview)
        val layoutManager = LinearLayoutManager(context)
        assetRecyclerView.layoutManager = layoutManager
        assetRecyclerView.adapter = assetAdapter

        assetRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    val visibleItemCount: Int = layoutManager.childCount
                    val totalItemCount: Int = layoutManager.itemCount
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    // Load the next page once the end of a full list is reached
                    if (!isLoading) {
                        // Example: 40 items loaded, first visible 32, 8 visible: 32 + 8 = 40 >=
                        // 40, so the next page loads, provided 40 is at least PAGINATION_SIZE.
                        if (totalItemCount >= PAGINATION_SIZE && visibleItemCount + firstVisibleItem >= totalItemCount) {
                            println("isLoading")
                            progressBar.visibility = View.VISIBLE
                            isLoading = true
                            getAssets()
                        }
                    }
                }
            }
        })

        // The old row's rebind runs after selectedAsset is replaced, so configure draws it
        // unselected and the new row selected.
        assetAdapter.setOnItemPositionClick { item, selectedPosition ->
            oldSelectedPosition = this.selectedPosition
            assetAdapter.notifyItemChanged(oldSelectedPosition)
            this.selectedPosition = selectedPosition
            this.selectedAsset = item
            selectBtn.isEnabled = true
            assetAdapter.notifyItemChanged(this.selectedPosition)
        }

        // Starts from the view model's cached components, whose value must be non-null here.
        assetAdapter.updateList(viewModel.components.value!!)

        var window = this.window
        val wlp: WindowManager.LayoutParams = WindowManager.LayoutParams()

        window!!.setBackgroundDrawableResource(android.R.color.transparent);
        window!!.setDimAmount(0.5f)

        window = this.window
        // Clearing these flags lets the SearchView take focus and bring up the soft keyboard.
        window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        // Keeps the window's current attributes and only changes its size to wrap the content.
        wlp.copyFrom(window.attributes)
        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = wlp
    }

    // Fetches the next page of components; a changed search text restarts paging
    private fun getAssets() = CoroutineScope(Dispatchers.IO).launch {
        println("getAssets")
        var searchText = searchInput.query.toString()
        // A new query resets the page to 0 and empties the list before fetching, so results of
        // different searches never mix.
        if (searchText != lastSearchWord) {
            viewModel.componentPage = 0
            viewModel.components.value?.clear()
            lastSearchWord = searchText
        }

        // An empty query asks for all assets; otherwise the header adds a component_contains
        // filter with the text.
        var headers: Map<String, String> = if (searchText.isEmpty()) {
            viewModel.getHeader("assets", viewModel.componentPage, "")
        } else {
            viewModel.getHeader(
                "assets",
                viewModel.componentPage,
                "component_contains",
                searchText
            )
        }

        viewModel.getAssets(headers) { response: Response<List<Asset>>? ->
            val body = response?.body()
            if (body != null) {
                // The page counter advances only when a body arrives, so a failed request repeats
                // the same page.
                viewModel.componentPage++
                viewModel.components.value?.addAll(body)
                // A page shorter than PAGINATION_SIZE leaves isLoading true, so scrolling triggers
                // no further loads; submitting a query still calls getAssets directly.
                if (body.size >= PAGINATION_SIZE) {
                    isLoading = false
                }
                CoroutineScope(Dispatchers.Main).launch {
                    assetAdapter.updateList(viewModel.components.value!!)
                }
            } else {
                // A page that did not come turns scroll loading back on, so a later scroll asks again.
                isLoading = false
            }

            // Runs whether or not a body came, so the progress bar never stays visible after a
            // response.
            CoroutineScope(Dispatchers.Main).launch {
                progressBar.visibility = View.GONE
            }
        }
    }
}

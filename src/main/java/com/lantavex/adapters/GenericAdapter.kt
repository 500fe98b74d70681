/*
 * Keeps two lists: items is what the RecyclerView shows, and itemsCopy is the full set the filter
 * searches. updateList refills both lists, and the filter narrows items from itemsCopy using the
 * subclass's isMatch. Each holder's click handler looks up the current item by adapter position
 * before calling whichever optional callbacks are set.
 */
package com.lantavex.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView

/**
 * A generic abstract recycler view adapter that includes support for search filter and item click.
 * The view type is used as the layout resource; items are bound via [configure].
 * */
abstract class GenericAdapter<T>(private val items: ArrayList<T>): RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    var onItemClick: ((T) -> Unit)? = null
    var onItemPositionClick: ((T, Int) -> Unit)? = null

    @JvmName("setOnItemClickListener")
    fun setOnItemClick(onItemClick: (T) -> Unit) { this.onItemClick = onItemClick }

    @JvmName("setOnItemPositionClickListener")
    fun setOnItemPositionClick(onItemPositionClick: (T, Int) -> Unit) { this.onItemPositionClick = onItemPositionClick }
    /**
     * Filled lazily on the first filtering if updateList has not run yet, so the items passed to
     * the constructor also become the searchable set.
     */
    private val itemsCopy = arrayListOf<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return GenericHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        configure(items[position], holder as GenericAdapter<T>.GenericHolder, position)
    }

    abstract fun configure(item: T, holder: GenericHolder, position: Int) // implemented by subclasses to bind each item

    override fun getItemCount() = items.size

    /**
     * The default accepts every item, so without an override any non-empty query keeps the whole
     * list.
     */
    open fun isMatch(item: T, constraint: CharSequence): Boolean = true

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // performFiltering runs off the main thread and only reads itemsCopy to build a
                // fresh list; items is changed only in publishResults, which runs on the main
                // thread.
                if(itemsCopy.isEmpty()) itemsCopy.addAll(items)
                val newList = arrayListOf<T>()
                // A null or empty query restores every item from itemsCopy.
                if(constraint.isNullOrEmpty()) {
                    newList.addAll(itemsCopy)
                } else {
                    itemsCopy.forEach {
                        if(isMatch(it, constraint))
                            newList.add(it)
                    }
                }
                return FilterResults().apply { values = newList }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                items.clear()
                items.addAll(results?.values as ArrayList<T>)
                notifyDataSetChanged()
            }

        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newList: ArrayList<T>) {
        items.clear()
        items.addAll(newList)
        itemsCopy.clear()
        itemsCopy.addAll(newList)
        notifyDataSetChanged()
    }

    inner class GenericHolder(view: View): RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                // adapterPosition gives the holder's current row, so a click reaches the item now
                // shown there even after filtering has changed the list.
                onItemClick?.invoke(items[adapterPosition])
                onItemPositionClick?.invoke(items[adapterPosition], adapterPosition)
            }
        }
    }
}

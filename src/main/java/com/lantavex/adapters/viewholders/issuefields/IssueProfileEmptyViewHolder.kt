/*
 * Holds a row that shows no field data and binds nothing.
 */
package com.lantavex.adapters.viewholders.issuefields

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class IssueProfileEmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}

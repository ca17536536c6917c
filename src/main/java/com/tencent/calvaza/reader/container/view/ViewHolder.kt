/*
 * Plain RecyclerView holder that wraps an item view and adds no fields.
 */
package com.tencent.calvaza.reader.container.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}

/*
 * A bare RecyclerView holder that only wraps its item view.
 */
package com.tencent.calvaza.tts.view

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}

package com.tencent.calvaza.comic.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one of the pages after the last chapter (mark finish, recommendations, rating); the page
 * view renders itself from the bound ReaderPage.
 */
class LastPageViewHolder(view: View) : RecyclerView.ViewHolder(view)

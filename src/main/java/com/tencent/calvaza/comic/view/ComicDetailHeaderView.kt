/*
 * Comic detail header: the shared base header, built with a config that turns on rank-list info.
 */
package com.tencent.calvaza.comic.view

import android.content.Context

import com.tencent.calvaza.book.detail.view.BaseDetailHeaderView
import com.tencent.calvaza.book.detail.view.BaseDetailHeaderViewConfig

class ComicDetailHeaderView(context: Context) : BaseDetailHeaderView(context, BaseDetailHeaderViewConfig(context).apply {
    showRankListInfo = true
})

/*
 * Shows a list of official articles under one bold title row built in code. Every adapter position
 * is offset by one for that header: getItemCount adds it, getItemViewType marks position 0, and
 * getItem maps later positions back into the list. Binding renders each article, sets its divider
 * and click callbacks and logs an exposure. setData must run before binding.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.OfficialArticle
import com.tencent.calvaza.officialarticle.view.OfficialArticleListItemView
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.kotlin.onClick
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import d.c.b.a.m

class OfficialArticleListAdapter() : RecyclerView.Adapter<VH>() {

    private val hasHeader = true
    private val ITEM_TYPE_NORMAL = 1
    /**
     * With the header enabled this is 0, which keeps the two view types distinct.
     */
    private var ITEM_TYPE_HEADER = if (hasHeader) ITEM_TYPE_NORMAL - 1 else ITEM_TYPE_NORMAL
    private var mData: List<OfficialArticle>? = null

    var onItemClick: (OfficialArticle) -> Unit = {}
    var onItemLongClick: (OfficialArticle) -> Unit = {}

    /**
     * Position 0 is the header and yields null; any other position shifts down by one, so position
     * 3 reads mData[2].
     */
    fun getItem(position: Int): OfficialArticle? {
        val index = if (hasHeader) {
            if (position == 0) {
                return null
            }
            position - 1
        } else {
            position
        }
        return mData!![index]
    }

    /**
     * A list of 5 articles reports 6 rows, an empty list still reports 1 (the header alone), and
     * no list at all reports 0.
     */
    override fun getItemCount(): Int = mData?.run {
        size + if (hasHeader) 1 else 0
    } ?: 0

    override fun getItemViewType(position: Int): Int {
        return if (hasHeader && position == 0) {
            ITEM_TYPE_HEADER
        } else {
            ITEM_TYPE_NORMAL
        }
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller has to
     * trigger the refresh.
     */
    fun setData(data: List<OfficialArticle>) {
        mData = data
    }

    override fun onBindViewHolder(holder: VH, index: Int) {
        // The header row is a plain TextView, so this check skips binding it.
        if (holder.itemView is OfficialArticleListItemView) {
            val article = getItem(index)!!
            (holder.itemView as OfficialArticleListItemView).run {
                render(article)
                onlyShowBottomDivider(paddingLeft, paddingRight,
                        if (index == itemCount - 1) {
                            0
                        } else {
                            h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height)
                        },
                        ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.divider))
                onClick {
                    onItemClick(article)
                }
                // Returning true consumes the long press once the callback has run.
                setOnLongClickListener {
                    onItemLongClick(article)
                    true
                }
                // An exposure is logged on every bind, unless m.a returns true for the reviewId.
                if (!m.a(article.reviewId)) {
                    OsslogCollect.logMPArticle(OssSourceFrom.MPList,
                            article.reviewId, OssSourceAction.MPArticleSourceAction.MPArticle_Exposure)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view: View
        if (viewType == ITEM_TYPE_HEADER) {
            view = TextView(parent.context).apply {
                textSize = WRUIHelper.textSize(parent.context, 21f)
                typeface = Typeface.DEFAULT_BOLD
                h.d(this,
                        h.a(context, R.dimen.official_article_padding_horizontal))
                h.h(this,
                        h.a(context, R.dimen.official_article_title_padding_vertical))
                text = "文章收藏"
            }
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.official_article_list_item,
                    parent, false)
        }
        return VH(view)
    }
}

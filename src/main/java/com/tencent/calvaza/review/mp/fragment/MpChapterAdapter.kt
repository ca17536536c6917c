package com.tencent.calvaza.review.mp.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.model.domain.MpChapter
import com.tencent.calvaza.ui.LoadMoreItemView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.DateUtil

/**
 * The catalog of an official account's articles (MpChapter): one row per article, its title and
 * date, the article being read ([currentIndex]) in bold. While [canLoadMore], a last row
 * (view type 1, a LoadMoreItemView) asks for the next page through [doLoadMore] when it comes
 * into view, or shows the error after [loadFailed] (a tap on it then retries, by the owner).
 * Article rows are view type 0. Every tap goes to [onItemClick] with the row's position.
 *
 * imageFetcher is taken for screens that pass one; the article rows show no picture.
 */
class MpChapterAdapter @JvmOverloads constructor(
        @Suppress("unused") private val imageFetcher: ImageFetcher? = null
) : RecyclerView.Adapter<VH>() {

    var chapters: List<MpChapter> = emptyList()
        set(value) {
            field = ArrayList(value)
            notifyDataSetChanged()
        }

    /** The row of the article being read; -1 for none. */
    var currentIndex: Int = -1
        set(value) {
            val old = field
            field = value
            if (old in chapters.indices) notifyItemChanged(old)
            if (value in chapters.indices) notifyItemChanged(value)
        }

    var canLoadMore: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    var loadFailed: Boolean = false
        set(value) {
            field = value
            if (canLoadMore) notifyItemChanged(chapters.size)
        }

    var doLoadMore: ((position: Int) -> Unit)? = null

    var onItemClick: ((adapter: MpChapterAdapter, view: View, position: Int) -> Unit)? = null

    fun getItem(position: Int): MpChapter? = chapters.getOrNull(position)

    override fun getItemCount(): Int = chapters.size + if (canLoadMore) 1 else 0

    override fun getItemViewType(position: Int): Int =
            if (position >= chapters.size) TYPE_LOAD_MORE else TYPE_CHAPTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view: View = if (viewType == TYPE_LOAD_MORE) {
            LoadMoreItemView(parent.context)
        } else {
            ChapterItemView(parent.context)
        }
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val holder = VH(view)
        view.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(this, it, position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView
        if (view is LoadMoreItemView) {
            if (loadFailed) {
                view.showError(true)
            } else {
                view.showLoading(true)
            }
        } else if (view is ChapterItemView) {
            view.render(chapters[position], position == currentIndex)
        }
    }

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        // The footer in view asks for the next page, unless the last request failed.
        if (holder.itemViewType == TYPE_LOAD_MORE && canLoadMore && !loadFailed) {
            doLoadMore?.invoke(holder.adapterPosition)
        }
    }

    private class ChapterItemView(context: Context) : LinearLayout(context) {
        private val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setTextColor(Color.BLACK)
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        private val timeView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(Color.GRAY)
        }

        init {
            orientation = VERTICAL
            val density = resources.displayMetrics.density
            val hor = (20 * density).toInt()
            val ver = (12 * density).toInt()
            setPadding(hor, ver, hor, ver)
            addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            addView(timeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = (4 * density).toInt()
            })
        }

        fun render(chapter: MpChapter, isCurrent: Boolean) {
            titleView.text = chapter.title ?: ""
            titleView.typeface = if (isCurrent) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            val createTime = chapter.createTime
            if (createTime != null) {
                timeView.text = DateUtil.getFormat_yyyyMMdd__(createTime)
                timeView.visibility = View.VISIBLE
            } else {
                timeView.visibility = View.GONE
            }
        }
    }

    companion object {
        const val TYPE_CHAPTER = 0
        const val TYPE_LOAD_MORE = 1
    }
}

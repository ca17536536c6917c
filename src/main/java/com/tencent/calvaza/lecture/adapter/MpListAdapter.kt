/*
 * Shows a list of ReviewWithExtra items as MpItemView rows, each with a cover and title taken from
 * the review's mpInfo. Binding renders the row, then notifies the ActionListener, and routes taps
 * to the same listener. Each row also acts as an AudioPlayUi: start, loading and pause show the
 * title in white on black, and stop rebuilds the normal title. Recycling clears the stored review,
 * which the audio id and the title reset depend on.
 */
package com.tencent.calvaza.lecture.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat

import butterknife.ButterKnife

import com.qmuiteam.qmui.arch.h
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.bookDetail.view.BookDetailMpItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIHelper
import kotlinx.android.synthetic.main.mp_lecture_item_view.view.*

class MpListAdapter(val context: Context,
                    val imageFetcher: ImageFetcher,
                    val listener: ActionListener): BaseListAdapter<ReviewWithExtra>(context) {

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        // Views of any other type are left untouched. A null item also skips rendering, the
        // listener callbacks and the click handler.
        if (holder.itemView is MpItemView) {
            val item = getItem(i)
            item?.let {
                (holder.itemView as MpItemView).render(it, imageFetcher)
                // Called after render, so the listener sees a view whose review is already set.
                listener.onRenderItem(holder.itemView as MpItemView)
                // Set on every bind, replacing the handler left from the row's earlier item.
                holder.itemView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener.onClickItem(holder.itemView as MpItemView)
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // The view type i is ignored, so every row is an MpItemView.
        val view = MpItemView(context)
        return ViewHolder(view)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        val itemView = holder.itemView
        if (itemView is Recyclable) {
            itemView.recycle()
        }
    }

    inner class MpItemView(context: Context): _WRLinearLayout(context), Recyclable, AudioPlayUi {
        var review: ReviewWithExtra? = null

        override fun recycle() {
            super<Recyclable>.recycle()
            // Clearing review makes getAudioId return an empty string and keeps stop() from
            // rebuilding the old title.
            review = null
        }

        override fun getKey(): Int {
            return 0
        }

        override fun getAudioId(): String? {
            // Never returns null: a row that is unrendered or recycled yields an empty string.
            return review?.reviewId ?: ""
        }

        override fun start(p0: Int) {
            setTitleTextColor(true)
        }

        override fun onPaused(p0: Int) {
            setTitleTextColor(true)
        }

        override fun stop() {
            setTitleTextColor(false)
        }

        override fun loading(p0: Int) {
            setTitleTextColor(true)
        }

        override fun setAudioId(p0: String?) {
        }

        fun setTitleTextColor(isPlay: Boolean) {
            if (isPlay) {
                // Black background and white text spans cover the whole current title. Their
                // exclusive bounds keep them from growing if text is inserted at either end.
                val spannableString = SpannableString(titleView.text)
                val backgroundColor = ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black)
                spannableString.setSpan(BackgroundColorSpan(backgroundColor), 0,
                        spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                val textColor = ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white)
                spannableString.setSpan(ForegroundColorSpan(textColor), 0, spannableString.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                titleView.text = spannableString
            } else {
                // Rebuilding the title the same way render does drops the highlight spans. If
                // review or its mpInfo is null, the title text is kept and only its colour is
                // reset.
                review?.mpInfo?.let {
                    titleView.text = BookDetailMpItemView.createMpPaySpanTitle(context, it, 0, h.b(context, 2))
                }
                titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            }
        }

        fun render(review: ReviewWithExtra, imageFetcher: ImageFetcher) {
            // Stored for getAudioId and for rebuilding the title in setTitleTextColor(false).
            this.review = review
            val mpInfo = review.mpInfo
            // Without mpInfo, neither the cover nor the title is changed.
            mpInfo?.let {
                imageFetcher.getCover(it.cover, Covers.Size.SizeSquire64,
                        ImageViewTarget(coverView).enableFadeIn(true))
                titleView.text = BookDetailMpItemView.createMpPaySpanTitle(context, it, 0, h.b(context, 2))
            }
        }

        init {
            val leftPadding = h.b(context, 20)
            // The right padding is the left padding plus an extra amount.
            val rightPadding = h.b(context, 8) + leftPadding
            val bottomPadding = h.b(context, 12)
            val topPadding = h.b(context, 12)
            orientation = LinearLayout.HORIZONTAL
            setPadding(leftPadding , topPadding, rightPadding, bottomPadding)
            gravity = Gravity.CENTER_VERTICAL
            LayoutInflater.from(context).inflate(R.layout.mp_lecture_item_view, this, true)
            // The divider is passed paddingLeft and paddingRight, so it reads the values set
            // above. Moving this before setPadding would pass the old padding.
            onlyShowBottomDivider(paddingLeft, paddingRight, h.a(context,
                    com.tencent.calvaza.aidl.R.dimen.list_divider_height), ContextCompat.getColor(context,
                    com.tencent.calvaza.ui.R.color.list_divider))
            // Bound after inflation, so the inflated child views already exist.
            ButterKnife.bind(this)
            titleView.textSize = WRUIHelper.textSize(context, 17f)
        }
    }

    // Adapter callbacks: onRenderItem fires after each bind that renders an item, and onClickItem
    // fires when that row is tapped.
    interface ActionListener {
        fun onClickItem(itemView: MpItemView)
        fun onRenderItem (itemView: MpItemView)
    }
}

package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.arch.h
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.comic.ComicUrls
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.storage.ComicChapterIndex
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import rx.Subscription

/**
 * One row of the comic reader's chapter list: the chapter's thumbnail, its title (the adapter
 * colours it by state through [chapterName]) and a lock icon for chapters that can't be read yet.
 */
class ComicReaderChapterListItemView(context: Context) : LinearLayout(context) {

    /** The thumbnail is requested at the size of its view. */
    private val thumbWidth = h.b(context, 40)
    private val thumbHeight = h.b(context, 58)

    private val thumbView: AppCompatImageView
    val chapterName: TextView
    private val lockView: AppCompatImageView

    /** The running thumbnail fetch; a recycled row drops the one of the chapter it showed before. */
    private var thumbSubscription: Subscription? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val paddingHor = h.b(context, 20)
        val paddingVer = h.b(context, 10)
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)

        thumbView = AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        addView(thumbView, LayoutParams(thumbWidth, thumbHeight))

        chapterName = TextView(context).apply {
            textSize = 15f
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(chapterName, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
            leftMargin = h.b(context, 16)
            rightMargin = h.b(context, 16)
        })

        lockView = AppCompatImageView(context).apply {
            setImageResource(R.drawable.icon_chapter_lock)
            visibility = View.GONE
        }
        addView(lockView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun render(item: ComicChapterIndex, imageFetcher: ImageFetcher, colorHolder: ComicChapterAdapter.ColorHolder, isLocked: Boolean) {
        thumbSubscription?.unsubscribe()
        thumbView.setImageDrawable(null)
        thumbView.alpha = colorHolder.mImageAlpha
        thumbSubscription = imageFetcher.getComic(ComicUrls.getThumbnail(item.bookId, item.chapterUid),
                thumbWidth, thumbHeight, ImageViewTarget(thumbView))
        chapterName.text = item.title
        if (isLocked) {
            lockView.visibility = View.VISIBLE
            lockView.setColorFilter(colorHolder.mLockIconColor, PorterDuff.Mode.SRC_IN)
        } else {
            lockView.visibility = View.GONE
        }
    }
}

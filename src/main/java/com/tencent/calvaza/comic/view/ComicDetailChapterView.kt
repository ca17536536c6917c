/*
 * A single chapter row: a two-line title that fills the width on the left and a fixed-size
 * thumbnail on the right. The views are built once in init. Each render loads the thumbnail
 * through the given fetcher, sets the title, and rebinds the row's click handler to that chapter.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.comic.ComicUrls
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

class ComicDetailChapterView(context: Context) : _WRLinearLayout(context) {

    /**
     * These sizes are used both as the thumbnail's layout size and as the size requested from the
     * fetcher.
     */
    private val thumbSizeWith = (h.b(context, 40))
    private val thumbSizeHeight = (h.b(context, 58))
    /**
     * The horizontal padding also serves as the gap between the title and the thumbnail.
     */
    private val paddingHor = resources.getDimensionPixelOffset(R.dimen.content_padding_horizontal)
    private val paddingVer = (h.b(context, 12))

    var onClickChapterItem: ((chapter: Chapter) -> Unit)? = null
    private lateinit var mTitle: TextView
    private lateinit var mThumbView: AppCompatImageView

    init {
        orientation = HORIZONTAL
        backgroundResource = R.color.app_bg
        setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Children are added in order: the title container, then the thumbnail.
        this.apply {
            ankoView({ _WRLinearLayout(it) }, 0) {
                gravity = Gravity.CENTER_VERTICAL
                mTitle = textView {
                    textSize = 15f
                    textColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_black)
                    maxLines = 2
                    id = p.a()
                }
            }.lparams(width = 0, height = matchParent) {
                weight = 1f
                rightMargin = paddingHor
            }

            ankoView({ CircularImageView(it) }, 0) {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.app_bg_darken))
                // Square corners with a one-pixel border.
                borderRadius = 0
                borderWidth = 1
                borderColor = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_pure_black)
                // Kept so render can point the image load at this view.
                mThumbView = this
            }.lparams(thumbSizeWith, thumbSizeHeight)
        }
    }

    fun render(chapter: Chapter, imageFetcher: ImageFetcher) {
        // The thumbnail URL is built from the book id and chapter uid; the book id is forced
        // non-null, so a chapter without one throws here.
        imageFetcher.getComic(ComicUrls.getThumbnail(chapter.bookId!!, chapter.chapterUid),
                thumbSizeWith,
                thumbSizeHeight,
                ImageViewTarget(mThumbView)
        )
        mTitle.text = chapter.title
        // Replaced on each render and captures this chapter, so a recycled row reports the chapter
        // it was last bound to.
        setOnClickListener {
            onClickChapterItem?.invoke(chapter)
        }
    }

}

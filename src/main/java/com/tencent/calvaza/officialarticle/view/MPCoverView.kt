/*
 * Defines an abstract cover card that shows a name, a title, a round avatar and a picture, sized
 * in cover units scaled by DENSITY. Subclasses must assign all four lateinit views, normally in
 * their init, before render is called. render fills in the text, then starts both image loads. It
 * fires onNeedInvalidate once right away and again as each bitmap arrives.
 */
package com.tencent.calvaza.officialarticle.view

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher
import com.tencent.calvaza.imgloader.WRImgLoader
import org.jetbrains.anko._FrameLayout

abstract class MPCoverView(context: Context) : _FrameLayout(context) {
    companion object {
        // Pixels per cover unit
        var DENSITY = 3
            private set

        /**
         * Computed once when the companion initialises: 136 × 3 = 408 pixels wide and 196 × 3 =
         * 588 pixels tall.
         */
        val COVER_WIDTH = MPCoverView.coverDip(136)
        val COVER_HEIGHT = MPCoverView.coverDip(196)

        /**
         * Multiplies a cover-unit length by DENSITY, so 14 becomes 42 pixels; the result is not
         * range-checked.
         */
        fun coverDip(length: Int): Int {
            return length * DENSITY
        }
    }

    /**
     * Runs after each non-null render and after each image bitmap is applied, so the owner can
     * redraw.
     */
    var onNeedInvalidate: (() -> Unit)? = null

    protected lateinit var nameView: WRQQFaceView
    protected lateinit var titleView: WRTextView
    protected lateinit var avatarView: CircularImageView
    protected lateinit var picView: ImageView

    /**
     * A null cover returns at once: earlier text and images stay and no callback fires. With a
     * fetcher, both images load through it; without one, they load through the WRImgLoader
     * singleton using this view's context.
     */
    fun render(cover: MPCover?, fetcher: ImageFetcher? = null) {
        if (cover == null) return

        nameView.text = cover.name
        titleView.text = cover.title

        val avatarTarget = object : AvatarTarget(avatarView, Drawables.mediumAvatar()) {
            override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                super.renderBitmap(imageView, bitmap)
                // Runs when the loader delivers the bitmap, which may come after render has
                // already returned.
                selfOnNeedInvalidate()
            }
        }
        if (fetcher != null) {
            fetcher.getAvatar(cover.avatar, avatarTarget)
        } else {
            WRImgLoader.getInstance().getAvatar(this.context, cover.avatar).into(avatarTarget)
        }

        val picTarget = object : ImageViewTarget(picView) {
            override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                super.renderBitmap(imageView, bitmap)
                selfOnNeedInvalidate()
            }
        }
        if (fetcher != null) {
            fetcher.getOriginal(cover.pic, picTarget)
        } else {
            WRImgLoader.getInstance().getOriginal(this.context, cover.pic).into(picTarget)
        }

        // Fires synchronously for the new text, before either image has necessarily loaded.
        selfOnNeedInvalidate()
    }

    protected fun selfOnNeedInvalidate() {
        onNeedInvalidate?.let { it() }
    }
}

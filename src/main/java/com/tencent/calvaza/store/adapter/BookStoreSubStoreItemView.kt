/*
 * A pressable cell that shows one icon chosen by a numeric sub-store type. The image view is
 * created once in init, wraps its content and is constrained to all four parent edges; render only
 * swaps its drawable.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher

internal class BookStoreSubStoreItemView(context: Context): _WRConstraintLayout(context) {
    private val mImageView: ImageView

    init {
        setChangeAlphaWhenPress(true)
        setPadding(0, 0, 0, h.b(context, 32))
        mImageView = AppCompatImageView(context).also {
            // wrap content, pinned to all four parent edges
            addView(it, ConstraintLayout.LayoutParams(-2, -2).apply {
                leftToLeft = 0
                rightToRight = 0
                topToTop = 0
                bottomToBottom = 0
            })
        }
    }

    fun render(type: Int, imageFetcher: ImageFetcher) {
        // Types 1, 2 and 3 map to the novel, audio and comic icons. Any other type yields 0, and
        // the current drawable is left unchanged.
        val img = when(type) {
            1 -> R.drawable.icon_bookstore_novel
            2 -> R.drawable.icon_bookstore_audio
            3 -> R.drawable.icon_bookstore_comic
            else -> 0
        }
        if (img != 0) {
            mImageView.setImageDrawable(f_2.a(context, img))
        }
    }
}

package com.tencent.calvaza.book.fragment

import android.graphics.Rect
import android.view.Window
import android.view.animation.Animation

import com.tencent.fullscreendialog.FullScreenAction
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.anim.BookContentOpenAnimation

abstract class BaseBookFragment: CalvaZaFragment(), FullScreenAction {
    abstract val pageContainer: BasePageContainer
    abstract val readerCursor: WRReaderCursor
    abstract val pageViewActionDelegate: PageViewActionDelegate

    /**
     * The book cover's place on screen when the book was opened from it (set by BookCoverFragment):
     * the reader then opens growing out of the cover and closes back into it, as the lecture and
     * comic readers do.
     */
    var animStartRect: Rect? = null

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Not for the still and slide-in transitions; 800 ms to open, 400 ms to close.
        val startRect = animStartRect
        if (startRect != null && nextAnim != R.anim.slide_still && nextAnim != R.anim.slide_in_left) {
            val anim = BookContentOpenAnimation(startRect, (if (enter) 800 else 400).toLong(), enter)
            // Only the enter animation forwards its start and end to the fragment.
            if (enter) {
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        this@BaseBookFragment.onAnimationEnd(animation)
                    }

                    override fun onAnimationStart(animation: Animation) {
                        this@BaseBookFragment.onAnimationStart(animation)
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
            }
            return anim
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    /**
     * Both supertypes can supply these methods, so each call names FullScreenAction's version
     * explicitly.
     */
    override fun changeToFullScreen(window: Window) {
        super<FullScreenAction>.changeToFullScreen(window)
    }

    override fun changeToNotFullScreen(window: Window) {
        super<FullScreenAction>.changeToNotFullScreen(window)
    }
}

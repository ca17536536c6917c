/*
 * Shows one Slider.PhotoInfo full screen on black inside an ImagePreviewView whose exit action
 * pops this fragment off the back stack. The preview view is built along with the fragment, filled
 * by render as soon as onCreateView has built the layout, and a full-screen repaint is requested
 * on resume and again on destroy.
 */
package com.tencent.calvaza.ui

import android.graphics.Color
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.reader.container.view.ImagePreviewView
import com.tencent.calvaza.reader.feature.Slider
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import org.jetbrains.anko.backgroundColor

class ImageViewerFragment(val info: Slider.PhotoInfo?): CalvaZaFragment() {

    private val imagePreviewView = ImagePreviewView(context = context).apply {
        exitAction = {
            popBackStack()
        }
    }

    override fun onCreateView(): View {
        return QMUIConstraintLayout(context).apply {
            backgroundColor = Color.BLACK

            addView(imagePreviewView, ConstraintLayout.LayoutParams(matchParent, matchParent).apply { alignParent4() })
        }.also {
            render(info)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same RepaintInfo(500) as onResume, so entering and leaving the viewer request
        // the same repaint.
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
    }

    override fun onResume() {
        super.onResume()
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(500))
    }

    fun render(info: Slider.PhotoInfo?) {
        // A null info returns early and leaves the preview as it was.
        val info = info ?: return

        imagePreviewView.render(info)
    }
}

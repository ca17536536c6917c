/*
 * Hosts a Compose screen inside a fragment by wrapping a ComposeView in a FrameLayout that renders
 * the subclass's PageContent. The no-argument onCreateView builds this hierarchy and stores the
 * ComposeView in rootLayout. The inflater overload clears that view and gives it
 * viewLifecycleOwner before delegating to CalvaZaFragment, and onDestroyView clears it again.
 */
package com.tencent.calvaza.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.setViewTreeLifecycleOwner

import com.qmuiteam.qmui.kotlin.matchParent
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

abstract class ComposeFragment : CalvaZaFragment() {

    /**
     * Holds the ComposeView built in the no-argument onCreateView; it is null until then and is
     * replaced on each rebuild.
     */
    protected var rootLayout: ComposeView? = null

    override fun onCreateView(): View? {
        return object : FrameLayout(context) {

            init {
                val composeView = ComposeView(context).apply {
                    setContent {
                        PageContent()
                    }
                }
                // Storing the view here lets the inflater overload and onDestroyView reach it
                // later.
                rootLayout = composeView
                addView(
                    composeView,
                    LayoutParams(matchParent, matchParent)
                )
            }

            // Caps both measured dimensions before measuring the children.
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
                val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
                // Only the size is capped and the mode is kept, so an EXACTLY width of 200000 is
                // measured as 196607 EXACTLY, while 1080 passes unchanged.
                val mWidth = widthSize.coerceAtMost(196607)
                val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
                val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
                val mHeight = heightSize.coerceAtMost(196607)
                super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(mWidth, widthMode),
                    View.MeasureSpec.makeMeasureSpec(mHeight, heightMode)
                )
            }
        }
    }

    /**
     * Subclasses supply the page UI here, composed inside the ComposeView's setContent.
     */
    @Composable
    protected abstract fun PageContent()

    override fun onDestroyView() {
        super.onDestroyView()
        // Skipped when rootLayout is still null.
        rootLayout?.removeAllViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When rootLayout is null, both steps are skipped; otherwise the view tree gets
        // viewLifecycleOwner before the base class builds the view.
        rootLayout?.run {
            removeAllViews()
            this.setViewTreeLifecycleOwner(viewLifecycleOwner)
        }
        // The qualified super explicitly selects CalvaZaFragment's three-argument implementation.
        return super<CalvaZaFragment>.onCreateView(inflater, container, savedInstanceState)
    }
}

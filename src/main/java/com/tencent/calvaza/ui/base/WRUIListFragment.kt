/*
 * Builds a list screen of UI components under a top bar with a back button, and overlays a hidden
 * face panel at the bottom that the adapter's interpolator callback slides in or out. The inflated
 * root is bound with WRKotlinKnife before topBar and recyclerView are read, and the same root
 * later hosts the panel.
 */
package com.tencent.calvaza.ui.base

import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRUIUtil
import rx.subscriptions.CompositeSubscription

class WRUIListFragment : CalvaZaFragment() {
    private val recyclerView: RecyclerView by bindView(this, com.tencent.calvaza.eink.R.id.recycler_view)
    private val topBar: TopBar by bindView(this, com.tencent.calvaza.eink.R.id.topbar)
    override fun onCreateView(): View {
        val root = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.simple_recyclerview_withtopbar_fragment, null, false) as ViewGroup
        WRKotlinKnife.bind(this, root)
        topBar.addLeftBackImageButton().setOnClickListener {
            popBackStack()
        }
        topBar.setTitle("UI 组件列表")
        TopBarShadowHelper.init(topBar, recyclerView)
        recyclerView.layoutManager = MatchParentLinearLayoutManager(context)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val mOffset = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemPosition = parent.getChildAdapterPosition(view)
                // Only the first item gets a top gap; every item gets mOffset on the left, right
                // and bottom, so with mOffset 16 the list starts 16 down and items sit 16 apart.
                val offsetTopBottom = if (itemPosition == 0) mOffset else 0
                outRect.set(mOffset, offsetTopBottom, mOffset, mOffset)
            }
        })
        val qqFaceView = LayoutInflater.from(context).inflate(com.tencent.calvaza.ui.R.layout.qqface_layout, root, false)
        val keyboardHeight = e_2.a(320)
        // Width -1 is MATCH_PARENT; the height keyboardHeight is also the distance the panel
        // slides.
        val layoutParams = FrameLayout.LayoutParams(-1, keyboardHeight)
        layoutParams.gravity = Gravity.BOTTOM
        root.addView(qqFaceView, layoutParams)
        // Starting GONE means the panel has no measured height until its first show.
        qqFaceView.visibility = View.GONE
        val adapter = UIListAdapter(context)
        adapter.onInterpolatorClick = { interpolator ->
            if (qqFaceView.visibility == View.VISIBLE) {
                // Slides down by its own height, and only after the slide ends is it set GONE, so
                // a hidden panel keeps translationY at keyboardHeight for the next show.
                qqFaceView.animate().translationY(keyboardHeight.toFloat()).setDuration(500L).withEndAction { qqFaceView.visibility = View.GONE }.setInterpolator(interpolator).start()
            } else {
                qqFaceView.visibility = View.VISIBLE
                val animateTask = {
                    qqFaceView.animate().translationY(0F).setDuration(500L).setInterpolator(interpolator).start()
                }
                // After an earlier hide the panel is measured and already off-screen, so it can
                // slide straight back to 0.
                if (qqFaceView.measuredHeight > 0) {
                    animateTask()
                } else {
                    // Not measured yet: start off-screen once laid out, then slide in
                    WRUIUtil.doOnPreDraw(qqFaceView, false, Runnable {
                        qqFaceView.translationY = keyboardHeight.toFloat()
                        animateTask()
                    })
                }
            }
        }
        recyclerView.adapter = adapter
        return root
    }

    override fun subscribe(subscription: CompositeSubscription) {

    }
}

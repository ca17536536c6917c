/*
 * Shows a list served by UIListAdapter under a top bar with a back button, plus a bottom drawer
 * that the list's interpolator entries toggle. onCreateView inflates the layout and binds the
 * delegated views. It then wires the top bar shadow, the layout manager, item spacing and the
 * adapter. The adapter's onInterpolatorClick callback receives an interpolator and uses it for a
 * 500 ms slide of the drawer, either in or out depending on whether the drawer is currently
 * visible.
 */
package com.tencent.calvaza.account.fragment

import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.account.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.base.MatchParentLinearLayoutManager
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.ui.topbar.TopBarShadowHelper
import com.tencent.calvaza.util.WRUIUtil
import org.jetbrains.anko.matchParent

class WRUIListFragment : CalvaZaFragment() {
    private val recyclerView: RecyclerView by bindView(com.tencent.calvaza.eink.R.id.recyclerView)
    private val topBar: TopBar by bindView(com.tencent.calvaza.eink.R.id.topbar)

    override fun onCreateView(): View {
        // The root is cast to ViewGroup because the drawer is added to it further down.
        val view = LayoutInflater.from(context).inflate(com.tencent.calvaza.eink.R.layout.simple_recyclerview_withtopbar_fragment, null) as ViewGroup
        // recyclerView and topBar are delegated to this binding, so bind must run before either is
        // used.
        WRKotlinKnife.bind(this, view)
        topBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
        topBar.setTitle("UI 组件列表")
        TopBarShadowHelper.init(topBar, recyclerView)
        recyclerView.layoutManager = MatchParentLinearLayoutManager(context)
        recyclerView.addItemDecoration(object: RecyclerView.ItemDecoration() {
            // Read once, when the decoration is created, rather than on every getItemOffsets call.
            private val mOffset = resources.getDimensionPixelSize(R.dimen.content_padding_horizontal)
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every item gets mOffset on its left, right and bottom, but only adapter position
                // 0 also gets it on top. This keeps the gap between neighbours at one mOffset:
                // with mOffset 16, item 0 has top 16 and bottom 16, and item 1 has top 0, leaving
                // 16 between them.
                outRect.set(
                    mOffset,
                    if (parent.getChildAdapterPosition(view) == 0) {
                        mOffset
                    } else {
                        0
                    },
                    mOffset, mOffset)
            }
        })
        // Bottom drawer that slides in and out with the interpolator picked in the list
        val bottomDrawer = LayoutInflater.from(context).inflate(com.tencent.weread.qr.R.layout.qqface_layout, view, false)
        // The same pixel height serves as the hidden translation, so translating by it moves the
        // bottom-aligned drawer exactly its own height down.
        val drawerHeight = QMUIDisplayHelper.dpToPx(320)
        view.addView(bottomDrawer, FrameLayout.LayoutParams(matchParent, drawerHeight).apply {
            gravity = Gravity.BOTTOM
        })
        // The drawer starts hidden, so the first click takes the show branch.
        bottomDrawer.visibility = View.GONE
        recyclerView.adapter = UIListAdapter(context).apply {
            onInterpolatorClick = {
                if (bottomDrawer.visibility == View.VISIBLE) {
                    // To hide, the drawer slides down by its full height, and it becomes GONE only
                    // in the end action so that it stays visible while moving.
                    bottomDrawer.animate().translationY(drawerHeight.toFloat())
                        .setDuration(500).withEndAction { bottomDrawer.visibility = View.GONE }
                        .setInterpolator(it).start()
                } else {
                    // Making the drawer VISIBLE first lets it be measured and laid out before the
                    // slide-in.
                    bottomDrawer.visibility = View.VISIBLE
                    val animateTask = {
                        bottomDrawer.animate().translationY(0f)
                            .setDuration(500)
                            .setInterpolator(it).start()
                    }
                    // A positive measured height means the drawer was laid out before and was left
                    // at translationY drawerHeight by the last hide, so it can animate straight to
                    // 0.
                    if (bottomDrawer.measuredHeight > 0) {
                        animateTask()
                    } else {
                        // On the first show the drawer is unmeasured and its translationY is still
                        // 0. Without the reset to drawerHeight, the slide would run from 0 to 0
                        // and not move.
                        WRUIUtil.doOnPreDraw(bottomDrawer, false) {
                            bottomDrawer.translationY = drawerHeight.toFloat()
                            animateTask()
                        }
                    }
                }
            }
        }
        return view
    }

}

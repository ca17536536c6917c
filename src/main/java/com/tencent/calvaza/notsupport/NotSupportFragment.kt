/*
 * Shows a full-screen vertical page with a top bar, whose back button pops this fragment, and an
 * EmptyView with two fixed text lines. The EmptyView gets height 0 and weight 1, so it fills
 * whatever height the top bar leaves. canDragBack returns true, which allows drag-back dismissal.
 */
package com.tencent.calvaza.notsupport

import android.view.View
import android.widget.LinearLayout
import androidx.core.content.a_2
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import org.jetbrains.anko.cb
import org.jetbrains.anko.cg

class NotSupportFragment : CalvaZaFragment(false) {
    override fun canDragBack(): Boolean {
        return true
    }

    override fun onCreateView(): View {
        val layout = LinearLayout(context)
        return layout.apply {
            orientation = LinearLayout.VERTICAL
            cg.G(this, a_2.o(layout.getContext(), R.color.white))
            addView(TopBar(layout.getContext()).apply {
                addLeftBackImageButton().setOnClickListener { popBackStack() }
            })
            addView(EmptyView(layout.getContext()).apply {
                show("功能正在开发中", "敬请期待")
            }, LinearLayout.LayoutParams(cb.AZ(), 0, 1F))
        }
    }
}

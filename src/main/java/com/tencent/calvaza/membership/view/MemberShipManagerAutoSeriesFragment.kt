/*
 * Dialog fragment producing MemberCardOperate values that holds the card summary and card, and
 * shows a MemberShipManagerAutoSeriesBaseView as its content.
 */
package com.tencent.calvaza.membership.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tencent.calvaza.book.fragment.WRCloseDialogFragment
import com.tencent.calvaza.membership.fragment.MemberShipCard
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.pay.model.MemberCardOperate

class MemberShipManagerAutoSeriesFragment(val memberCardSummary: MemberCardSummary,
                                          val memberShipCard: MemberShipCard): WRCloseDialogFragment<MemberCardOperate>() {
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View {
        // The fragment passes itself so the view can read both fields and emit operations.
        return MemberShipManagerAutoSeriesBaseView(this, container, container.context)
    }
}

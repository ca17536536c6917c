package com.tencent.calvaza.pay.fragment

// The purchase page of an auto-renewing member-card series (buy_member_card_series_fragment: a top
// bar over a web view). Billing is not rebuilt here, and no address of this page stands anywhere in
// the code, so the web view loads nothing and no purchase goes through this page: back on the card
// page, the summary sync finds the series unpaid.

import android.view.LayoutInflater
import android.view.View
import com.tencent.calvaza.CalvaZaFragment
import com.tencent.calvaza.eink.databinding.BuyMemberCardSeriesFragmentBinding
import com.tencent.calvaza.membership.fragment.MemberShipCard

class BuyMemberCardSeriesFragment(private val memberCard: MemberShipCard) : CalvaZaFragment(false) {

    override fun onCreateView(): View {
        val binding = BuyMemberCardSeriesFragmentBinding.inflate(LayoutInflater.from(activity))
        binding.topbar.setTitle(memberCard.name)
        binding.topbar.addLeftBackImageButton().setOnClickListener { popBackStack() }
        return binding.root
    }
}

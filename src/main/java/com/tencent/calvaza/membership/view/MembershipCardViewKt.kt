/*
 * Lists the membership rights as pairs of icon drawable and label text. Labels come from the
 * shared application context's resources, and the novel entry formats the value of the
 * FeatureMemberShipCardNovel feature into its string.
 */
@file:JvmName("MembershipCardViewKt")

package com.tencent.calvaza.membership.view

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.membership.FeatureMemberShipCardNovel

import moai.feature.Features

/**
 * A top-level val, so its strings and feature value are resolved once on first access and not
 * refreshed afterwards.
 */
val memberCardRights: List<Pair<Int, String>> = listOf(
        R.drawable.icon_membership_rights_book to WRApplicationContext.sharedContext().resources.getString(R.string.memberCard_rights_book),
        R.drawable.icon_membership_rights_lecture to WRApplicationContext.sharedContext().resources.getString(R.string.memberCard_rights_lecture),
        R.drawable.icon_membership_rights_comic to WRApplicationContext.sharedContext().resources.getString(R.string.memberCard_rights_comic),
        R.drawable.icon_membership_rights_wang to String.format(WRApplicationContext.sharedContext().resources.getString(R.string.memberCard_rights_novel), Features.get(FeatureMemberShipCardNovel::class.java))
)

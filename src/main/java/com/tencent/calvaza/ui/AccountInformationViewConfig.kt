/*
 * Holds the measurements and options that AccountInformationView reads in init. Each pixel default
 * is read from the given context's dimension resources. paddingHorizontal defaults to 0,
 * showLogout to false, and the action text to a fixed string.
 */
package com.tencent.calvaza.ui

import android.content.Context

/**
 * The context only evaluates defaults; it is not stored.
 */
class AccountInformationViewConfig(
        context: Context,
        val paddingHorizontal: Int = 0,
        val paddingVertical: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_padding_vertical),
        val avatarSize: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_avatar_size),
        val avatarMarginRight: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_avatar_margin_right),
        val infoTextMarginTop: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_infotext_margin_top),
        val rightActionText: String  = "进入书架",
        val rightActionMarginLeft: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_rightAction_margin_left),
        val showLogout: Boolean = false,
        val logoutMarginLeft: Int = context.resources.getDimensionPixelSize(R.dimen.accountInfo_logout_margin_left)
)

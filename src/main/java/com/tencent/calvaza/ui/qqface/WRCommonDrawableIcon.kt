package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRUIUtil

/**
 * Names with the verified ("V") badge: the badge is an image span of the verify icon (WRUIUtil),
 * after the name, or before it when [iconBefore] is set (the job line under a name).
 */
object WRCommonDrawableIcon {
    // The badge stands on one placeholder char, spaced from the name by a margin.
    private const val PLACEHOLDER = "\u00a0"

    @JvmStatic
    fun generateVerifySmall(context: Context, text: CharSequence?, iconBefore: Boolean): CharSequence =
        generate(context, text, WRUIUtil.VERIFY_ICON_SIZE_SMALL, UIUtil.dpToPx(3), UIUtil.dpToPx(1), iconBefore)

    /** The small badge sitting one dp lower, for comment lines. */
    @JvmStatic
    fun generateVerifySmall2(context: Context, text: CharSequence?, iconBefore: Boolean): CharSequence =
        generate(context, text, WRUIUtil.VERIFY_ICON_SIZE_SMALL, UIUtil.dpToPx(2), UIUtil.dpToPx(2), iconBefore)

    @JvmStatic
    fun generateVerifyMedium(context: Context, text: CharSequence?, iconBefore: Boolean): CharSequence =
        generate(context, text, WRUIUtil.VERIFY_ICON_SIZE_MEDIUM, UIUtil.dpToPx(4), UIUtil.dpToPx(1), iconBefore)

    /**
     * The name a WRQQFaceView shows for [user]: the name as the user sees it (a face view draws
     * its own text runs, not image spans, so no badge is put in). No user gives "".
     */
    @JvmStatic
    fun getHandledUserNameForWRQQFaceView(user: User?): CharSequence =
        UserHelper.getUserNameShowForMySelf(user)

    private fun generate(
        context: Context,
        text: CharSequence?,
        size: Int,
        margin: Int,
        top: Int,
        iconBefore: Boolean
    ): CharSequence {
        val builder = SpannableStringBuilder()
        val content = text ?: ""
        if (iconBefore) {
            builder.append(PLACEHOLDER)
            builder.setSpan(
                WRUIUtil.makeVerifyImageSpan(context, size, 0, top, margin),
                0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(content)
        } else {
            builder.append(content)
            val start = builder.length
            builder.append(PLACEHOLDER)
            builder.setSpan(
                WRUIUtil.makeVerifyImageSpan(context, size, margin, top, 0),
                start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return builder
    }
}

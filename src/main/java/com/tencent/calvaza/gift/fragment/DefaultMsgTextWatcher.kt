/*
 * Watches the gift message field and greys its text when it matches the fragment's default
 * message. Only onTextChanged acts; the other two callbacks are empty.
 */
package com.tencent.calvaza.gift.fragment

import android.text.Editable
import android.text.TextWatcher
import com.google.common.base.Strings
import com.tencent.calvaza.eink.R

class DefaultMsgTextWatcher(private val fragment: BookBuyGiftFragment): TextWatcher {
    override fun afterTextChanged(p0: Editable?) {}

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        // Acts only on an exact match with a non-null, non-empty default message. The colour is
        // not changed back when the text later differs.
        if (!Strings.isNullOrEmpty(fragment.mDefaultMsg) && fragment.mDefaultMsg == p0) {
            fragment.giftMsgEditText?.setTextColor(fragment.resources.getColor(R.color.config_color_gray_1))
        }
    }
}

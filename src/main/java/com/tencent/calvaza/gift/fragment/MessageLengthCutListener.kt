/*
 * Shows a toast when the length filter cuts input, formatting the present_message_length_limit
 * string with the maximum Chinese-character length passed in at construction.
 */
package com.tencent.calvaza.gift.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.LengthInputFilter
import com.tencent.calvaza.util.Toasts

internal class MessageLengthCutListener(private val fragment: BookBuyGiftFragment, private val maxChineseCharLength: Int): LengthInputFilter.OnInputStringCutListener {
    override fun onInputStringCut() {
        Toasts.s(String.format(fragment.getString(R.string.present_message_length_limit), maxChineseCharLength))
    }
}

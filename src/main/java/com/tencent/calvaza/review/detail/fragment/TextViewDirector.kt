/*
 * Wraps an AppCompatTextView as a ViewDirector and replaces its displayed text on request.
 */
package com.tencent.calvaza.review.detail.fragment

import androidx.appcompat.widget.AppCompatTextView

class TextViewDirector(private val rootTextView: AppCompatTextView) : ViewDirector(rootTextView, false) {
    fun renderText(text: String) {
        rootTextView.text = text
    }
}

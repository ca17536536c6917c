/*
 * A link message that reports type 13. Its constructor accepts nulls, and the session preview
 * shows it as [想法] followed by the link title.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customize.LinkMessage

class ReviewLinkMessage(title: String?, reviewContent: String?, scheme: String?, reviewId: String?) : LinkMessage(title, reviewContent, scheme, reviewId) {
    override fun type(): Int {
        return 13
    }
}

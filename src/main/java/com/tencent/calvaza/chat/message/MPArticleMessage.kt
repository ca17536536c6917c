/*
 * A link message that reports type 19. ChatService.sendMPArticle builds it for any reviewType
 * other than 18, and the preview shows it as [文章] with the title.
 */
package com.tencent.calvaza.chat.message

import com.tencent.calvaza.model.customize.LinkMessage

class MPArticleMessage(title : String, reviewContent:String, scheme:String, reviewId:String): LinkMessage(title, reviewContent,scheme,reviewId) {
    override fun type(): Int {
        return 19
    }
}

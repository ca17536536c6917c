/*
 * Integer codes for kinds of chat message, running without gaps from Unknown at 0 to Story at 24.
 */
package com.tencent.calvaza.model.domain

object ChatMessageType {
    const val Unknown = 0
    const val Text = 1
    const val System = 2
    const val Image = 3
    const val Book = 4
    const val Chapter = 5
    const val BookWithInfo = 6
    const val Link = 7
    const val exchangeBook = 8 //互换书籍
    const val BookInventory = 9
    const val userProfile = 10
    const val CommonCard = 11
    const val Article = 12
    const val ReviewLink = 13
    /**
     * Code 14 stays defined under this name, so it is not free for a new kind.
     */
    const val AudioDeprecated = 14
    const val AudioRate = 15 //音频倍速
    const val Audio = 16 //音频消息
    const val AudioLecture = 17 //讲书音频
    const val AudioFM = 18 //FM卡片
    const val MPArticle = 19
    const val LectureBook = 20
    const val OfficialSet = 21// 官方藏书
    const val KBArticle = 22// 知识库文章
    const val Sense = 23
    const val Story = 24// 故事贴
}

/*
 * Lists notification kinds, each bound through messageType to a distinct MessageType value, so
 * code holding a NotifyType can recover the matching message type.
 */
package com.tencent.calvaza.push.notify

import com.tencent.calvaza.push.MessageType

/**
 * Declaration order fixes each constant's ordinal, so inserting or reordering constants changes
 * any ordinal-based value.
 */
enum class NotifyType(val messageType: MessageType) {
    UP_BOOK(MessageType.UpBook),          //上架
    STRANGER_MSG(MessageType.StrangerMsg),     //陌生人消息
    MESSAGE(MessageType.Message),       //普通消息
    LIKE_READ_RANK(MessageType.LikeReadRank),
    DISCOVER(MessageType.Discover),
    SCHEME(MessageType.Scheme),
    NEW_BOOK(MessageType.NewBook),        //新书上架
    APP_UPGRADE(MessageType.UpgradeApp),     //app 升级
    FOLLOW(MessageType.Follow),          //新增关注
    READ_TIME_EXCHANGE(MessageType.Exchange),
    REC_BOOK_FOR_SEND(MessageType.RecBookForSend),
    CHAT(MessageType.Chat),
    STORY_FEED(MessageType.Storyfeed),
    COLLAGE_CARD(MessageType.CollageCard)     // collage card
}

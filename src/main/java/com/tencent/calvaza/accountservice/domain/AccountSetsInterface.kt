/*
 * Lists every account setting as a mutable property, so AccountSets and the proxies made from it
 * can be handled through one type. Most properties are Booleans or Ints, with one Long, one
 * String, one Float and one nested data object.
 */
package com.tencent.calvaza.accountservice.domain

interface AccountSetsInterface {
    var synckey: Long
    var addToShelfSecret: Boolean
    var rankSecret: Int
    var wxFriendSecret: Int
    var bonus: Int
    var bookShelfSearchEnabled: Boolean
    /**
     * This is the only nullable property. Callers must allow for no audio button data being set.
     */
    var audioGlobalButtonData: AudioGlobalButtonData?
    var disableStrangerChat: Boolean
    var disableWeChatNotify: Boolean
    var limitFreeBookPush: Boolean
    var closeNovelRecommend: Boolean
    var closeStoryFeed: Boolean
    var closeRecommend: Boolean
    var mpAuthGranted: Boolean
    var mpBookGranted: Boolean
    var disableShowToStranger: Boolean
    var autolockWhenReading: Boolean
    var usePageLandscape: Boolean
    var useVolumeButtonToFlipPage: Boolean
    var readerTapLeft: Boolean
    var continueLastReading: Boolean
    var pageFlippingAnimation: Int
    var pageTurningTime: Int
    var pageTurningCount: Int
    /**
     * The property name is spelled this way on purpose. Implementations and anything that looks
     * properties up by name must use the same spelling.
     */
    var distenceFromLastProgress: Int
    var noticeNewFollower: Boolean
    var noticeSerialBookUpdate: Boolean
    var noticeNewBook: Boolean
    var noticeFriendRecommendation: Boolean
    var noticeMessageListUpdate: Boolean
    var notifyPushAccept: Boolean
    var noticeFriendNewReview: Boolean
    var showTimeInReader: Boolean
    var indentFirstLine: Boolean
    var fontName: String
    var fontSize: Int
    var fontWeight: Float
    var hideOtherReviewsWhenReading: Boolean
    var paragraphSpaceEnabled: Boolean
    var userAgreement: Boolean
    var showWxFloatingBook: Boolean
    var showWxMpBook: Boolean
    var showWxSubscribeBook: Boolean
    var doublePageReader: Boolean
    var showAlbumLyric: Boolean
}

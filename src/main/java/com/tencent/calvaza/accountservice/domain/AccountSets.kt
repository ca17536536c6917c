/*
 * Holds one account's settings as mutable properties, each with a default value. The constructor
 * is protected, so instances come from the companion object instead. create() builds a new
 * JavaBeanProxy instance on every call. storage() returns the single proxy made with
 * JavaBeanAutoStorageHandler.
 */
package com.tencent.calvaza.accountservice.domain

import moai.core.utilities.deviceutil.Devices
import moai.proxy.JavaBeanProxy
import moai.proxy.Reflections

/**
 * Open with a protected constructor so that outside code gets instances only through create() or
 * storage().
 */
open class AccountSets protected constructor() : AccountSetsInterface {
    /**
     * Starts at 0 until a sync sets it.
     */
    override var synckey: Long = 0L
    override var addToShelfSecret: Boolean = false
    override var rankSecret: Int = 0
    override var wxFriendSecret: Int = 0
    override var bonus: Int = 0
    override var bookShelfSearchEnabled: Boolean = false
    override var audioGlobalButtonData: AudioGlobalButtonData? = null
    override var disableWeChatNotify: Boolean = false
    override var disableStrangerChat: Boolean = false
    override var limitFreeBookPush: Boolean = false
    override var closeNovelRecommend: Boolean = false
    override var closeStoryFeed: Boolean = false
    override var closeRecommend: Boolean = false
    override var disableShowToStranger: Boolean = false
    override var mpAuthGranted: Boolean = false
    override var mpBookGranted: Boolean = false
    override var autolockWhenReading: Boolean = true
    override var usePageLandscape: Boolean = true
    /**
     * Evaluated when the instance is built, so the default depends on whether the device reports
     * itself as E Ink.
     */
    override var useVolumeButtonToFlipPage: Boolean = Devices.isEInk()
    override var readerTapLeft: Boolean = false
    override var continueLastReading: Boolean = true
    override var pageFlippingAnimation: Int = 2
    override var pageTurningTime: Int = 3
    override var pageTurningCount: Int = 5
    override var distenceFromLastProgress: Int = 20
    override var noticeNewFollower: Boolean = true
    override var noticeSerialBookUpdate: Boolean = false
    override var noticeNewBook: Boolean = true
    override var noticeFriendRecommendation: Boolean = false
    override var noticeMessageListUpdate: Boolean = false
    override var notifyPushAccept: Boolean = true
    override var noticeFriendNewReview: Boolean = true
    override var showTimeInReader: Boolean = false
    override var indentFirstLine: Boolean = true
    /**
     * The fontName default is a plain string key, not a file path.
     */
    override var fontName: String = "system_default"
    override var fontSize: Int = 5
    override var fontWeight: Float = 0.5f
    override var hideOtherReviewsWhenReading: Boolean = false
    override var paragraphSpaceEnabled: Boolean = false
    override var userAgreement: Boolean = true
    override var showWxFloatingBook: Boolean = true
    override var showWxMpBook: Boolean = true
    override var showWxSubscribeBook: Boolean = true
    override var doublePageReader: Boolean = true
    override var showAlbumLyric: Boolean = true

    companion object {
        // shared proxy whose properties are persisted automatically
        private val storage = Reflections.proxy(AccountSets::class.java, JavaBeanAutoStorageHandler.instance())

        /**
         * Unlike storage(), each call returns a separate object, so changes made to it do not show
         * up through storage().
         */
        internal fun create(): AccountSets = JavaBeanProxy.create(AccountSets::class.java)

        internal fun storage(): AccountSets {
            return storage
        }
    }
}

/*
 * Holds a user's reading, privacy and notification settings as open mutable properties with
 * defaults, and hands out proxied instances through its companion. storage() returns the one proxy
 * built over JavaBeanAutoStorageHandler when the companion initialises, while create() builds a
 * new JavaBeanProxy on each call. BaseAccountService.updateConfig sends an instance as its
 * "accountsets" field.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.storage.JavaBeanAutoStorageHandler

import moai.core.utilities.deviceutil.Devices
import moai.proxy.JavaBeanProxy
import moai.proxy.Reflections

/**
 * The constructor is protected, so code outside the class and its subclasses gets instances
 * through create() or storage(). Every property is open, which lets a generated subclass override
 * its getter and setter.
 */
open class AccountSets protected constructor() {

    open var addToShelfSecret: Boolean = false

    open var noticeSerialBookUpdate: Boolean = false

    open var noticeFriendRecommendation: Boolean = false

    open var noticeFriendNewReview: Boolean = true

    open var noticeMessageListUpdate: Boolean = false

    open var disableWeChatNotify: Boolean = false

    open var rankSecret: Int = 0

    open var wxFriendSecret: Int = 0

    open var bonus: Int = 0

    open var synckey: Long = 0

    open var bookShelfSearchEnabled: Boolean = false

    open var disableShowToStranger: Boolean = false

    open var disableStrangerChat: Boolean = false

    open var closeStoryFeed: Boolean = false

    open var hideOtherReviewsWhenReading: Boolean = false

    /**
     * 屏幕自动锁屏
     */
    open var autolockWhenReading: Boolean = true

    open var usePageLandscape: Boolean = true

    /**
     * 音量键翻页
     */
    open var useVolumeButtonToFlipPage = Devices.isEInk()


    /**
     * 继续上次阅读
     *
     * @return true:继续上次阅读
     */
    open var continueLastReading: Boolean = true

    /**
     * 阅读翻页模式
     */
    open var pageFlippingAnimation: Int = 2

    open var pageTurningTime: Int = 3

    open var pageTurningCount: Int = 5

    /**
     * 进度误差
     */
    open var distenceFromLastProgress: Int = 20

    open var noticeNewFollower: Boolean = true

    open var noticeNewBook: Boolean = true

    open var notifyPushAccept: Boolean = true

    open var indentFirstLine: Boolean = true

    /**
     * Font defaults come from FontRepo constants, so changing those constants changes what a fresh
     * instance reports.
     */
    open var fontName = FontRepo.APP_DEFAULT_FONT_NAME

    open var fontSize: Int = FontRepo.APP_DEFAULT_FONT_SIZE_LEVEL

    open var fontWeight: Float = FontRepo.APP_DEFAULT_FONT_WEIGHT

    open var userAgreement: Boolean = true

    open var limitFreeBookPush: Boolean = false

    companion object {
        /**
         * Built once when the companion object initialises and shared by every storage() caller,
         * so a change made through one reference is seen through all of them.
         */
        private val storage = Reflections.proxy(AccountSets::class.java,
                JavaBeanAutoStorageHandler.instance())

        /**
         * Returns a fresh proxy on every call, separate from the shared storage() instance.
         */
        fun create(): AccountSets {
            return JavaBeanProxy.create(AccountSets::class.java)
        }

        fun storage(): AccountSets {
            return storage
        }
    }
}

/**
 * Setter-call form of [AccountSets.disableWeChatNotify], for builders filled by set calls.
 */
fun AccountSets.setDisableWeChatNotify(disable: Boolean) {
    // A plain assignment through the property, so a proxied receiver sees it as an ordinary setter
    // call.
    disableWeChatNotify = disable
}

/*
 * Carries the outcome of one payment attempt back to whoever started it. The operation field holds
 * one of the PAY_OPERATION_* or PAY_MCARD_* codes from the companion object, and each is* property
 * compares operation against a single code. Each companion factory builds a fresh instance and
 * sets operation plus only the fields that outcome uses: errorCode, the amounts, map, review,
 * book, or the group-buy ids. Everything else keeps its default. All fields are public vars, so a
 * receiver can still change them after the factory returns. isPriceOrTypeChange is the one check
 * that tests errorCode rather than operation.
 */
package com.tencent.calvaza.payservice.domain

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.Review

/**
 * 购买操作结果
 *
 * * 服务端返回的错误码存在于errorCode
 * * PAY_OPERATION_SUCCESS 0 表示购买成功
 * * PAY_OPERATION_DUPLICATED_PAY 表示重复付款
 * * PAY_OPERATION_NEED_DEPOSIT 表示需要充钱
 */
class PayOperation {

    /**
     * errorCode
     */
    var errorCode: Int = 0

    var discount: Int = 0

    //------------------------------------------------------------------

    /**
     * 书
     */
    var book: Book? = null

    /**
     * 书评
     */
    var review: Review? = null

    /**
     * 多本书的评论列表
     */
    var reviews: List<Review>? = null
    /**
     * Starts at -1, which matches no companion code, so every is* check is false on an instance
     * from the plain constructor until operation is assigned; each factory assigns it.
     */
    var operation: Int = -1

    /**
     * Only the deprecated Float factories fill this; their Int overloads write price instead, so a
     * reader must look at the field that matches the factory used.
     */
    @Deprecated("")
    var oldPrice: Float = 0f

    /**
     * Set only by the three-argument createSuccessOperation overload; every other path leaves it
     * false.
     */
    var autoBuyType: Boolean = false

    /**
     * 三级url
     */
    var url: String? = null
    /**
     * Defaults to an empty map, and factories that take a nullable map store a new empty HashMap
     * for null, so this is not null after any factory. The four-argument success overload stores
     * the caller's map object itself, so later edits through that reference show up here.
     */
    var map: HashMap<String, Any> = HashMap()

    var newLectures: List<PayLecture> = ArrayList()

    var chapterUid = 0

    var bookId: String = ""

    var chapterTitle: String? = null

    // 拼团相关字段
    var productId: String? = ""
    /**
     * Filled by createSuccessCollageOperate and createErrorCollageOperate; the error variant takes
     * a nullable collageId and stores it as given.
     */
    var collageId: String? = ""


    /**
     * 价格
     */
    var price: Int = 0
    /**
     * balance and giftBalance are filled only by the four-argument createSuccessOperation,
     * together with price and map.
     */
    var balance: Int = 0
    var giftBalance: Int = 0

    /**
     * Codes run from 0 to 9 and from 11 to 23; no constant takes the value 10.
     */
    companion object {
        /**
         * 充值成功购买成功
         */
        const val PAY_OPERATION_SUCCESS = 0

        /**
         * 支付出错
         */
        const val PAY_OPERATION_ERROR = 1

        /**
         * 金额有提升
         */
        const val PAY_OPERATION_REFRESH = 2

        /**
         * 需要充值
         */
        const val PAY_OPERATION_NEED_DEPOSIT = 3

        /**
         * 重复付款
         */
        const val PAY_OPERATION_DUPLICATED_PAY = 4

        /**
         * 已经购买了这本书
         */
        const val PAY_OPERATION_ALREADY_BUY = 5

        /**
         * 自动购买类型被修改
         */
        const val PAY_OPERATION_AUTOBUY_CHANGED = 6

        /**
         * 点击取消按钮时的回调
         */
        const val PAY_OPERATION_DISMISS = 7

        /**
         * 跳转到購買章节页面
         */
        const val PAY_OPERATION_BUY_CHAPTERS = 8

        /**
         * 送礼物成功
         */
        const val PAY_OPERATION_SEND_GIFT = 9

        /**
         * 跳转到winwinH5页
         */
        const val PAY_OPERATION_GOTO_WINWIN_H5 = 11

        /**
         * 优惠劵不足
         */
        const val PAY_OPERATION_COUPON_NOT_ENOUGH = 12

        /**
         * book金额刷新了，更新购买金额和book页面信息，继续支付
         */
        const val PAY_OPERATION_REFRESH_BOOK = 13

        /**
         * 会员使用劵支付成功
         */
        const val PAY_OPERATION_USE_COUPON_SUCCESS = 14

        /**
         * 已领取会员
         */
        const val PAY_OPERATION_RECEIVE_SUCCESS = 15

        /**
         * 会员免费读成功
         */
        const val PAY_OPERATION_FREE_OBTAIN_SUCCESS = 16

        /**
         * 已开启免费阅读
         */
        const val PAY_OPERATION_FREE_READING = 17

        /**
         * 会员免费听
         */
        const val PAY_OPERATION_FREE_LISTENING = 18

        /**
         * 会员购买成功
         */
        const val PAY_OPERATION_MEMBERSHIP_BUY = 19

        /**
         * 拼团失败
         */
        const val PAY_MCARD_COLLAGE_FAILED = 20

        /**
         * 金额变更
         */
        const val PAY_OPERATION_PRICE_CHANGED = 21

        /**
         * 拼团过期或无效
         */
        const val PAY_OPERATION_COLLAGE_EXPIRED = 22

        /**
         * 优惠券已被使用
         */
        const val PAY_OPERATION_COUPON_USED = 23

        /**
         * 付款成功
         */
        @Deprecated("")
        @JvmStatic
        fun createSuccessOperation(price: Float, map: HashMap<String, Any>?): PayOperation {
            // Deprecated Float form: the amount goes to oldPrice, not price, and a null map is
            // replaced with an empty one.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_SUCCESS
            payOperation.oldPrice = price
            payOperation.map = map ?: HashMap()
            return payOperation
        }

        /**
         * 付款成功
         */
        @JvmStatic
        fun createSuccessOperation(price: Float, map: HashMap<String, Any>?, autoBuy: Boolean): PayOperation {
            // Same as the two-argument Float overload, but it also copies autoBuy into
            // autoBuyType.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_SUCCESS
            payOperation.oldPrice = price
            payOperation.map = map ?: HashMap()
            payOperation.autoBuyType = autoBuy
            return payOperation
        }

        /**
         * 付款成功
         */
        @JvmStatic
        fun createSuccessOperation(price: Int, balance: Int, giftBalance: Int, map: HashMap<String, Any>): PayOperation {
            // Unlike the other success overloads, map is non-null here and is stored directly,
            // with no empty-map fallback.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_SUCCESS
            payOperation.price = price
            payOperation.balance = balance
            payOperation.giftBalance = giftBalance
            payOperation.map = map

            return payOperation
        }

        /**
         * Int counterpart of the deprecated Float form: the amount goes to price, oldPrice stays
         * 0, and a null map becomes an empty one.
         */
        @JvmStatic
        fun createSuccessOperation(price: Int, map: HashMap<String, Any>?): PayOperation {
            return PayOperation().apply {
                operation = PAY_OPERATION_SUCCESS
                this.price = price
                this.map = map ?: HashMap()
            }
        }

        /**
         * Group-buy success reuses PAY_OPERATION_SUCCESS, so isSuccess and isBuySuccess are both
         * true; only the filled productId and collageId set it apart from a purchase success.
         */
        @JvmStatic
        fun createSuccessCollageOperate(productId: String, collageId: String): PayOperation {
            return PayOperation().apply {
                operation = PAY_OPERATION_SUCCESS
                this.productId = productId
                this.collageId = collageId
            }
        }

        /**
         * 支付出错
         */
        @JvmStatic
        fun createErrorOperation(errorCode: Int): PayOperation {
            // Generic failure with code 1, which no is* property checks. The server code is kept
            // in errorCode for the caller to inspect; for example, errorCode -2281 makes
            // isPriceOrTypeChange true.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_ERROR
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * Uses PAY_MCARD_COLLAGE_FAILED (20), so isCollageFailed is true and isSuccess is false.
         * The ids are stored alongside the server errorCode.
         */
        @JvmStatic
        fun createErrorCollageOperate(errorCode: Int, productId: String, collageId: String?): PayOperation {
            return PayOperation().apply {
                this.errorCode = errorCode
                operation = PAY_MCARD_COLLAGE_FAILED
                this.productId = productId
                this.collageId = collageId
            }
        }

        /**
         * 金额有提升
         */
        @Deprecated("")
        @JvmStatic
        fun createRefreshPayOperation(errorCode: Int, price: Float): PayOperation {
            // Deprecated Float form: the amount goes to oldPrice; the Int overload below writes
            // price instead.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_REFRESH
            payOperation.errorCode = errorCode
            payOperation.oldPrice = price
            return payOperation
        }

        /**
         * Both refresh overloads set PAY_OPERATION_REFRESH (2), which isNeedRefresh reads back.
         */
        @JvmStatic
        fun createRefreshPayOperation(errorCode: Int, price: Int): PayOperation {
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_REFRESH
            payOperation.errorCode = errorCode
            payOperation.price = price
            return payOperation
        }

        /**
         * 金额变更
         */
        @JvmStatic
        fun createPayPriceChangedOperation(errorCode: Int): PayOperation {
            // Sets code 21, which isNeedRefreshPayPrice reads. It is separate from
            // PAY_OPERATION_REFRESH (2), which isNeedRefresh checks, so one check never matches
            // the other's result.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_PRICE_CHANGED
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 拼团已过期或者无效
         */
        @JvmStatic
        fun createCollageExpiredOperation(errorCode: Int): PayOperation {
            // Sets code 22, which isCollageExpired reads. It is distinct from failure code 20,
            // which isCollageFailed checks.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_COLLAGE_EXPIRED
            payOperation.errorCode = errorCode
            return payOperation
        }


        /**
         * 余额不足
         */
        @JvmStatic
        fun createBalanceNotEnoughOperation(errorCode: Int): PayOperation {
            // Sets PAY_OPERATION_NEED_DEPOSIT, which isNeedDeposit reports.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_NEED_DEPOSIT
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 重复付款
         */
        @JvmStatic
        fun createDuplicatePayOperation(errorCode: Int): PayOperation {
            // Sets PAY_OPERATION_DUPLICATED_PAY, which isDuplicatePay reports.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_DUPLICATED_PAY
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 已经购买过了
         */
        @JvmStatic
        fun createAlreadyBuyOperation(errorCode: Int): PayOperation {
            // Sets PAY_OPERATION_ALREADY_BUY, which isAlreadyBuy reports.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_ALREADY_BUY
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 自动购买的开关类型被改变
         */
        @JvmStatic
        fun createAutoBuyChangedOperate(errorCode: Int): PayOperation {
            // No property in this class tests PAY_OPERATION_AUTOBUY_CHANGED, so detecting it means
            // comparing operation directly.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_AUTOBUY_CHANGED
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 点击取消按钮
         */
        @JvmStatic
        fun createDismissOperation(): PayOperation {
            // Sets no errorCode, so errorCode stays 0.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_DISMISS
            return payOperation
        }

        /**
         * 跳转到購買章节页面
         */
        @JvmStatic
        fun createToBuyChapters(map: HashMap<String, Any>?): PayOperation {
            // isToChapters reads this result; a null map becomes an empty one.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_BUY_CHAPTERS
            payOperation.map = map ?: HashMap()
            return payOperation
        }

        /**
         * 送礼物成功
         */
        @JvmStatic
        fun createSendGiftOperation(review: Review): PayOperation {
            // Stores the non-null review. No property in this class tests PAY_OPERATION_SEND_GIFT.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_SEND_GIFT
            payOperation.review = review
            return payOperation
        }

        /**
         * 优惠劵不足
         */
        @JvmStatic
        fun createCouponNotEnoughOperation(errorCode: Int): PayOperation {
            // No property in this class tests PAY_OPERATION_COUPON_NOT_ENOUGH, so detecting it
            // means comparing operation directly.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_COUPON_NOT_ENOUGH
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 优惠券已被使用
         */
        @JvmStatic
        fun createCouponUsedOperation(errorCode: Int): PayOperation {
            // Sets PAY_OPERATION_COUPON_USED, which isCouponUsed reports.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_COUPON_USED
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 刷新book，更新数据后，重新选择购买方式
         */
        @JvmStatic
        fun createRefreshBookOperation(errorCode: Int): PayOperation {
            // Sets PAY_OPERATION_REFRESH_BOOK, which isBookNeedRefresh reports.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_REFRESH_BOOK
            payOperation.errorCode = errorCode
            return payOperation
        }

        /**
         * 会员券支付成功
         */
        @JvmStatic
        fun createMemberShipCouponSuccessOperation(): PayOperation {
            // Sets PAY_OPERATION_USE_COUPON_SUCCESS, which isUseCouponSuccess reports; no other
            // field is set.
            val payOperation = PayOperation()

            payOperation.operation = PAY_OPERATION_USE_COUPON_SUCCESS
            return payOperation
        }

        /**
         * 会员领取成功
         */
        @JvmStatic
        fun createMemberShipReceiveSuccessOperation(book: Book? = null, reviews: List<Review>? = null): PayOperation {
            // Both arguments default to null, so Kotlin callers can omit them. Without
            // @JvmOverloads, Java sees only the two-argument signature and must pass both.
            val payOperation = PayOperation()
            payOperation.operation = PAY_OPERATION_RECEIVE_SUCCESS
            payOperation.book = book
            payOperation.reviews = reviews
            return payOperation
        }

        /**
         * 会员免费阅读成功
         */
        @JvmStatic
        fun createMemberShipFreeObtainSuccessOperation(): PayOperation {
            // Sets PAY_OPERATION_FREE_OBTAIN_SUCCESS, which isMemberShipFreeObtainSuccess reports.
            val payOperation = PayOperation()
            payOperation.operation = PAY_OPERATION_FREE_OBTAIN_SUCCESS
            return payOperation
        }

        /**
         * 会员免费阅读中
         */
        @JvmStatic
        fun createMemberShipFreeReadingOperation(): PayOperation {
            // Sets PAY_OPERATION_FREE_READING, which isMemberShipFreeReading reports.
            val payOperation = PayOperation()
            payOperation.operation = PAY_OPERATION_FREE_READING
            return payOperation
        }

        /**
         * 会员购买成功
         */
        @JvmStatic
        fun createMemberShipBuyOperation(): PayOperation {
            // Sets PAY_OPERATION_MEMBERSHIP_BUY, which isMemberShipBuy reports.
            val payOperation = PayOperation()
            payOperation.operation = PAY_OPERATION_MEMBERSHIP_BUY
            return payOperation
        }

        /**
         * 会员免费听
         */
        @JvmStatic
        fun createMemberShipFreeListeningOperation(review: Review?): PayOperation {
            // review is nullable here, unlike in createSendGiftOperation. No property in this
            // class tests PAY_OPERATION_FREE_LISTENING.
            val payOperation = PayOperation()
            payOperation.operation = PAY_OPERATION_FREE_LISTENING
            payOperation.review = review
            return payOperation
        }
    }

    /**
     * isSuccess and isBuySuccess use the same test, so both are true for every success factory,
     * including the group-buy one.
     */
    val isSuccess: Boolean
        get() = operation == PAY_OPERATION_SUCCESS

    /**
     * 购买成功
     */
    val isBuySuccess: Boolean
        get() = operation == PAY_OPERATION_SUCCESS


    /**
     * [PAY_OPERATION_BUY_CHAPTERS], 跳到购买章节
     */
    val isToChapters: Boolean
        get() = operation == PAY_OPERATION_BUY_CHAPTERS

    /**
     * 需要充钱
     */
    val isNeedDeposit: Boolean
        get() = operation == PAY_OPERATION_NEED_DEPOSIT

    /**
     * 重复付款
     */
    val isDuplicatePay: Boolean
        get() = operation == PAY_OPERATION_DUPLICATED_PAY

    /**
     * 金额提高了
     */
    val isNeedRefresh: Boolean
        get() = operation == PAY_OPERATION_REFRESH

    /**
     * 金额变了
     */
    val isNeedRefreshPayPrice: Boolean
        get() = operation == PAY_OPERATION_PRICE_CHANGED

    /**
     * 拼团失败
     */
    val isCollageFailed: Boolean
        get() = operation == PAY_MCARD_COLLAGE_FAILED

    /**
     * 拼团已过期或无效
     */
    val isCollageExpired: Boolean
        get() = operation == PAY_OPERATION_COLLAGE_EXPIRED

    /**
     * 优惠劵已经使用
     */
    val isCouponUsed: Boolean
        get() = operation == PAY_OPERATION_COUPON_USED

    /**
     * 会员购买
     */
    val isMemberShipBuy: Boolean
        get() = operation == PAY_OPERATION_MEMBERSHIP_BUY

    /**
     * 会员使用券支付成功
     */
    val isUseCouponSuccess: Boolean
        get() = operation == PAY_OPERATION_USE_COUPON_SUCCESS

    /**
     * 会员免费阅读领取成功
     */
    val isMemberShipFreeObtainSuccess: Boolean
        get() = operation == PAY_OPERATION_FREE_OBTAIN_SUCCESS

    /**
     * 会员免费阅读中
     */
    val isMemberShipFreeReading: Boolean
        get() = operation == PAY_OPERATION_FREE_READING

    /**
     * 会员已领取
     */
    val isMemberShipReceiveSuccess: Boolean
        get() = operation == PAY_OPERATION_RECEIVE_SUCCESS

    /**
     * 价格或者类型发生了改变
     */
    val isPriceOrTypeChange: Boolean
        get() = errorCode == -2281

    /**
     * 书籍需要重新加载
     */
    val isBookNeedRefresh: Boolean
        get() = operation == PAY_OPERATION_REFRESH_BOOK

    /**
     * 是否已经买过了，不能再买了
     */
    val isAlreadyBuy: Boolean
        get() = operation == PAY_OPERATION_ALREADY_BUY

    /**
     * Prints only operation and errorCode; the amounts, map, ids and attached objects are left
     * out.
     */
    override fun toString(): String {
        return "PayOperation(op=$operation," +
                "errorCode=$errorCode)"
    }
}

/*
 * Holds the outcome of one payment attempt, for books, reviews, chapters, memberships and group
 * purchases. The `operation` code says what happened, `errorCode` keeps the numeric code the
 * caller passed in, and the other fields carry optional payload. Each companion factory starts
 * from a blank instance, sets one operation constant, and sometimes sets an error code or payload.
 * The `is*` getters compare the stored code against a single constant, so a reader checks the
 * outcome without knowing the numbers.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.PayLecture
import com.tencent.calvaza.model.domain.Review

class PayOperation {
    /**
     * Starts at -1, which matches no companion constant, so every `is*` getter except
     * `isPriceOrTypeChange` stays false until a factory or caller assigns a code.
     */
    var operation = -1
    /**
     * @return 付款时的错误码
     */
    var errorCode: Int = 0
    @Deprecated("")
    var oldPrice: Float = 0.toFloat()
    var book: Book? = null
    var review: Review? = null
    var reviews: List<Review>? = null
    var url: String? = null
    var discount: Int = 0
    var autoBuyType: Boolean = false

    /**
     * Never null. Every factory that accepts a nullable map swaps null for a new empty `HashMap`,
     * so readers can look up keys without a null check.
     */
    var map: HashMap<String, Any> = hashMapOf()
    /**
     * Declared as a read-only `List` even though the default value is a mutable list, and no
     * factory here assigns it.
     */
    var newLectures: List<PayLecture> = mutableListOf()

    /**
     * Holds a fresh default packet unless the four-argument success factory that takes
     * `couponPacket` replaces it.
     */
    var couponPacket: CouponPacket = CouponPacket()

    var chapterUid: Int = 0

    var bookId: String = ""
    /**
     * Integer price, set only by the `Int` overloads of `createRefreshPayOperation` and
     * `createSuccessOperation`. The float `oldPrice` serves the same role for the deprecated
     * paths.
     */
    var price: Int = 0
    var productId: String? = ""
    var collageId: String? = ""
    var chapterTitle: String? = null

    // 独立价格钱包
    var balance: Int= 0
    /**
     * `balance` and `giftBalance` are filled only by the success overload taking price, balance,
     * giftBalance and map. Every other result leaves both at 0.
     */
    var giftBalance: Int= 0

    val isAlreadyBuy: Boolean get() {
        return operation == PAY_OPERATION_ALREADY_BUY
    }

    val isBookNeedRefresh: Boolean get() {
        return operation == PAY_OPERATION_REFRESH_BOOK
    }

    /**
     * Gives the same answer as `isSuccess`, since both compare against `PAY_OPERATION_SUCCESS`.
     */
    val isBuySuccess: Boolean get() {
        return operation == PAY_OPERATION_SUCCESS
    }

    val isCouponUsed: Boolean get() {
        return operation == PAY_OPERATION_COUPON_USED
    }
    val isCollageExpired: Boolean get() {
        return operation == PAY_OPERATION_COLLAGE_EXPIRED
    }

    val isCollageFailed: Boolean get() {
        return operation == PAY_MCARD_COLLAGE_FAILED
    }

    val isDuplicatePay: Boolean get() {
        return operation == PAY_OPERATION_DUPLICATED_PAY
    }

    val isMemberShipBuy: Boolean get() {
        return operation == PAY_OPERATION_MEMBERSHIP_BUY
    }

    val isMemberShipFreeObtainSuccess: Boolean get() {
        return operation == PAY_OPERATION_FREE_OBTAIN_SUCCESS
    }

    val isMemberShipFreeReading: Boolean get() {
        return operation == PAY_OPERATION_FREE_READING
    }

    val isMemberShipReceiveSuccess: Boolean get() {
        return operation == PAY_OPERATION_RECEIVE_SUCCESS
    }

    val isNeedDeposit: Boolean get() {
        return operation == PAY_OPERATION_NEED_DEPOSIT
    }

    val isNeedRefresh: Boolean get() {
        return operation == PAY_OPERATION_REFRESH
    }

    val isNeedRefreshPayPrice: Boolean get() {
        return operation == PAY_OPERATION_PRICE_CHANGED
    }

    val isSuccess: Boolean get() {
        return operation == PAY_OPERATION_SUCCESS
    }

    /**
     * 价格或者类型发生了改变 (the server's -2281, which handlePriceChangedError keeps in errorCode)
     */
    val isPriceOrTypeChange: Boolean get() {
        // Reads `errorCode` rather than `operation`, so it can be true alongside any operation.
        // For example, `createPayPriceChangedOperation(-2281)` makes both this and
        // `isNeedRefreshPayPrice` true.
        return errorCode == -2281
    }

    val isToChapters: Boolean get() {
        return operation == PAY_OPERATION_BUY_CHAPTERS
    }

    val isUseCouponSuccess: Boolean get() {
        return operation == PAY_OPERATION_USE_COUPON_SUCCESS
    }

    /**
     * Prints only the two codes. For example, `createErrorOperation(7)` prints
     * `PayOperation(op=1,errorCode=7)`, and the payload fields are left out.
     */
    override fun toString(): String {
        return "PayOperation(op=$operation,errorCode=$errorCode)"
    }

    /**
     * These codes are what `operation` holds. `ERROR`, `AUTOBUY_CHANGED`, `DISMISS`, `SEND_GIFT`,
     * `GOTO_WINWIN_H5`, `COUPON_NOT_ENOUGH` and `FREE_LISTENING` have no `is*` getter, so test
     * them by comparing `operation` directly.
     */
    companion object {
        const val PAY_OPERATION_SUCCESS = 0
        const val PAY_OPERATION_ERROR = 1
        const val PAY_OPERATION_REFRESH = 2
        const val PAY_OPERATION_NEED_DEPOSIT = 3
        const val PAY_OPERATION_DUPLICATED_PAY = 4
        const val PAY_OPERATION_ALREADY_BUY = 5
        const val PAY_OPERATION_AUTOBUY_CHANGED = 6
        const val PAY_OPERATION_DISMISS = 7
        const val PAY_OPERATION_BUY_CHAPTERS = 8
        const val PAY_OPERATION_SEND_GIFT = 9
        const val PAY_OPERATION_GOTO_WINWIN_H5 = 11
        const val PAY_OPERATION_COUPON_NOT_ENOUGH = 12
        const val PAY_OPERATION_REFRESH_BOOK = 13
        const val PAY_OPERATION_USE_COUPON_SUCCESS = 14
        const val PAY_OPERATION_RECEIVE_SUCCESS = 15
        const val PAY_OPERATION_FREE_OBTAIN_SUCCESS = 16
        const val PAY_OPERATION_FREE_READING = 17
        const val PAY_OPERATION_FREE_LISTENING = 18
        const val PAY_OPERATION_MEMBERSHIP_BUY = 19
        const val PAY_MCARD_COLLAGE_FAILED = 20
        const val PAY_OPERATION_PRICE_CHANGED = 21
        const val PAY_OPERATION_COLLAGE_EXPIRED = 22
        const val PAY_OPERATION_COUPON_USED = 23

        @JvmStatic
        fun createAlreadyBuyOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_ALREADY_BUY
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createAutoBuyChangedOperate(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_AUTOBUY_CHANGED
            op.errorCode = errorCode
            return op
        }
        @JvmStatic
        fun createBalanceNotEnoughOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_NEED_DEPOSIT
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createCollageExpiredOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_COLLAGE_EXPIRED
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createCouponNotEnoughOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_COUPON_NOT_ENOUGH
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createCouponUsedOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_COUPON_USED
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createDismissOperation(): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_DISMISS
            return op
        }

        @JvmStatic
        fun createDuplicatePayOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_DUPLICATED_PAY
            op.errorCode = errorCode
            return op
        }

        /**
         * 失败的拼团的操作
         */
        @JvmStatic
        fun createErrorCollageOperate(errorCode: Int, productId: String, collageId: String?): PayOperation {
            // Uses `PAY_MCARD_COLLAGE_FAILED`, which `isCollageFailed` tests. `collageId` may be
            // null here but not in the success variant.
            val op = PayOperation()
            op.errorCode = errorCode
            op.operation = PAY_MCARD_COLLAGE_FAILED
            op.productId = productId
            op.collageId = collageId
            return op
        }

        @JvmStatic
        fun createErrorOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_ERROR
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createMemberShipBuyOperation(): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_MEMBERSHIP_BUY
            return op
        }

        @JvmStatic
        fun createMemberShipCouponSuccessOperation(): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_USE_COUPON_SUCCESS
            return op
        }

        @JvmStatic
        fun createMemberShipFreeListeningOperation(review: Review?): PayOperation {
            // `FREE_LISTENING` has no matching getter, and the review may be null.
            val op = PayOperation()
            op.operation = PAY_OPERATION_FREE_LISTENING
            op.review = review
            return op
        }

        @JvmStatic
        fun createMemberShipFreeObtainSuccessOperation(): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_FREE_OBTAIN_SUCCESS
            return op
        }

        @JvmStatic
        fun createMemberShipFreeReadingOperation(): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_FREE_READING
            return op
        }

        @JvmStatic
        fun createMemberShipReceiveSuccessOperation(book: Book? = null, reviews: List<Review>? = null): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_RECEIVE_SUCCESS
            op.book = book
            op.reviews = reviews
            return op
        }

        @JvmStatic
        fun createPayPriceChangedOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_PRICE_CHANGED
            op.errorCode = errorCode
            return op
        }

        @JvmStatic
        fun createRefreshBookOperation(errorCode: Int): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_REFRESH_BOOK
            op.errorCode = errorCode
            return op
        }

        /**
         * Overloaded with the `Int` version further down. A call such as
         * `createRefreshPayOperation(code, 3.5f)` binds here and fills `oldPrice`, while
         * `createRefreshPayOperation(code, 350)` fills `price`.
         */
        @Deprecated("")
        @JvmStatic
        fun createRefreshPayOperation(errorCode: Int, oldPrice: Float): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_REFRESH
            op.errorCode = errorCode
            op.oldPrice = oldPrice
            return op
        }

        @JvmStatic
        fun createSendGiftOperation(review: Review): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_SEND_GIFT
            op.review = review
            return op
        }

        @JvmStatic
        fun createSuccessCollageOperate(productId: String, collageId: String): PayOperation {
            // Shares `PAY_OPERATION_SUCCESS` with ordinary purchases, so `isSuccess` is true. The
            // group-purchase case differs only by having `productId` and `collageId` set, with
            // `errorCode` left at 0.
            val op = PayOperation()
            op.operation = PAY_OPERATION_SUCCESS
            op.productId = productId
            op.collageId = collageId
            return op
        }

        /**
         * The price argument's type picks the overload: `createSuccessOperation(1.5f, m)` lands
         * here and sets `oldPrice`, while `createSuccessOperation(150, m)` lands on the `Int`
         * version and sets `price`.
         */
        @Deprecated("")
        @JvmStatic
        fun createSuccessOperation(oldPrice: Float, map: HashMap<String, Any>?): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_SUCCESS
            op.oldPrice = oldPrice
            op.map = map ?: HashMap<String, Any>()
            return op
        }

        /**
         * 付款成功, telling whether the chapters were bought with auto-buy switched on
         */
        @JvmStatic
        fun createSuccessOperation(oldPrice: Float, map: HashMap<String, Any>?, autoBuyType: Boolean): PayOperation {
            // Builds through the deprecated two-argument overload, then adds the auto-buy flag, so
            // the operation code, `oldPrice` and map are filled in exactly as there.
            val op = createSuccessOperation(oldPrice, map)
            op.autoBuyType = autoBuyType
            return op
        }

        @JvmStatic
        fun createToBuyChapters(map: HashMap<String, Any>?): PayOperation {
            // The map is the only payload, and it becomes empty when null is passed.
            val op = PayOperation()
            op.operation = PAY_OPERATION_BUY_CHAPTERS
            op.map = map ?: HashMap<String, Any>()
            return op
        }

        @JvmStatic
        fun createRefreshPayOperation(errorCode: Int, price: Int): PayOperation {
            // Stores the new integer price, whereas the deprecated twin stores `oldPrice`.
            val op = PayOperation()
            op.operation = PAY_OPERATION_REFRESH
            op.errorCode = errorCode
            op.price = price
            return op
        }

        @JvmStatic
        fun createSuccessOperation(price: Int, map: HashMap<String, Any>?): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_SUCCESS
            op.price = price
            op.map = map ?: HashMap<String, Any>()
            return op
        }

        /**
         * Sets every field itself rather than delegating, and is the only factory that replaces
         * the default coupon packet.
         */
        @JvmStatic
        fun createSuccessOperation(oldPrice: Float, couponPacket: CouponPacket, map: HashMap<String, Any>?, autoBuyType: Boolean): PayOperation {
            val op = PayOperation()
            op.operation = PAY_OPERATION_SUCCESS
            op.oldPrice = oldPrice
            op.map = map ?: HashMap<String, Any>()
            op.couponPacket = couponPacket
            op.autoBuyType = autoBuyType
            return op
        }

        @JvmStatic
        fun createSuccessOperation(price: Int, balance: Int, giftBalance: Int, map: HashMap<String, Any>): PayOperation {
            // Delegates to the `Int` success overload, so the operation code, price and map
            // handling match it. Because `map` is non-null in this signature, the empty-map
            // substitution never triggers on this path.
            val op: PayOperation = createSuccessOperation(price, map)
            op.balance = balance
            op.giftBalance = giftBalance
            return op
        }
    }
}

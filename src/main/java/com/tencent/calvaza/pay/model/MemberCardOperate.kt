/*
 * Describes the outcome of a membership card purchase flow. Each companion factory builds an
 * instance with one operate code, and callers branch on the is* properties. Only
 * createErrorOperate fills errorMsg, by mapping the payment error code to a message, so every
 * other instance keeps it null.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.membership.fragment.MemberShipCard

import d.c.b.a.m

class MemberCardOperate {
    companion object {
        /**
         * 会员卡购买成功
         */
        private const val BUY_MEMBER_CARD_SUCCESS = 1
        /**
         * 会员卡购买故障
         */
        private const val BUY_MEMBER_CARD_ERROR = 2
        /**
         * 询问是否购买相应的连续包月卡
         */
        private const val BUY_MEMBER_CARD_SERIES = 3

        /**
         * 取消自动连续包月
         */
        private const val CANCEL_MEMBER_CARD_AUTO_SERIES = 4

        /**
         * 默认错误码
         */
        const val BUY_ERROR_CODE = -1000

        /**
         * 取消自动连续包月
         */
        fun createCancelAutoSeriesOperate(): MemberCardOperate {
            val operate = MemberCardOperate()
            operate.operateCode = CANCEL_MEMBER_CARD_AUTO_SERIES
            return operate
        }

        /**
         * 购买失败，并根据错误码生成错误提示
         */
        fun createErrorOperate(errorCode: Int): MemberCardOperate {
            val operate = MemberCardOperate()
            operate.errorCode = errorCode
            operate.operateCode = BUY_MEMBER_CARD_ERROR
            // Must run after errorCode is set, because the message is derived from it.
            operate.generateErrorMsg()
            return operate
        }

        /**
         * 购买成功
         */
        fun createSuccessOperate(): MemberCardOperate {
            val operate = MemberCardOperate()
            operate.operateCode = BUY_MEMBER_CARD_SUCCESS
            return operate
        }

        /**
         * 非购买连续包月时，在使用会员卡前询问用户是否购买连续包月
         *
         * @param memberCard 连续包月的会员卡
         * @return 开启连续包月
         */
        fun createToBuySeriesCard(memberCard: MemberShipCard): MemberCardOperate {
            val operate = MemberCardOperate()
            operate.operateCode = BUY_MEMBER_CARD_SERIES
            // Without the card, isAskToBuySeriesCard stays false even though the code is set.
            operate.card = memberCard
            return operate
        }

    }

    /**
     * Defaults to 2, the error code, so an instance built with the plain constructor reports
     * isBuyError true.
     */
    var operateCode: Int = 2
    var card: MemberShipCard? = null
    /**
     * Stays BUY_ERROR_CODE unless createErrorOperate supplies a code.
     */
    var errorCode: Int = BUY_ERROR_CODE
    var errorMsg : String? = null
        private set

    val isCancelAutoSeries: Boolean get() {
        return operateCode == CANCEL_MEMBER_CARD_AUTO_SERIES
    }

    val isAskToBuySeriesCard: Boolean get() {
        return operateCode == BUY_MEMBER_CARD_SERIES && card != null
    }

    val isBuySuccess: Boolean get() {
        return operateCode == BUY_MEMBER_CARD_SUCCESS
    }

    val isBuyError: Boolean get() {
        return operateCode == BUY_MEMBER_CARD_ERROR
    }

    private fun generateErrorMsg() {
        var errorStr = ""
        // Codes 13 and 1320 share one reason. A code that is not listed, such as the default
        // -1000, matches no branch.
        when (errorCode) {
            2 -> errorStr = "支付取消"
            13, 1320 -> errorStr = "未实名注册"
            1018 -> errorStr = "支付信息过期"
            12 ->errorStr = "支付次数频繁"
            1004 -> errorStr = "余额不足"
            10006 -> errorStr = "验证码错误"
            210001 -> errorStr = "微信支付失败"
        }
        // When m.a accepts errorStr, the fixed retry message is used. Otherwise the matched reason
        // is placed between curly quotes inside the sentence; for example, code 1004 puts its own
        // reason there.
        errorMsg = if (m.a(errorStr)) {
            "你的无限卡购买失败,请稍后重试!"
        } else {
            "因${"\u201c"}$errorStr${"\u201d"},你的无限卡购买失败。"
        }
    }
}

/*
 * Holds payment constants and the charge type switch. isMidasRelease reads the ChargeType feature
 * on each call. The Sandbox, Release and SandBoxFree classes implement ChargeType by returning a
 * fixed depositType from the midasconfig package, and AbstractChargeType uses that value for
 * toString.
 */
package com.tencent.calvaza.pay.model

import com.tencent.calvaza.feature.ChargeType
import com.tencent.calvaza.util.DevRuntimeException

import kotlin.jvm.JvmStatic

import moai.feature.Features

object MidasPayConfig {
    const val PLATFORM = "wechat_wx-2001-android-100-calvaza"
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    const val PAY_ID = "YOUR_MIDAS_PAY_ID"
    const val PAY_MONTH_ID = "YOUR_MIDAS_PAY_MONTH_ID"
    const val MONTH_CARD_SERVICECODE = "MON1062"
    const val ZONEID = "1"
    const val SESSION_ID = "hy_gameid" //openid sessionId字段
    const val WECHAT_AUTOPAY_CHANNEl = 130
    const val AUTORENEWABLE_DISCOUNT_GROUPID = "WXDS18121000000001"
    const val SESSION_TYPE = "wc_actoken"
    const val PFKEY = "pfKey"
    /**
     * Read through Features on every call, so a changed charge type takes effect without a
     * restart.
     */
    @JvmStatic fun isMidasRelease(): Boolean = Features.of(ChargeType::class.java).depositType == com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType.release
    /**
     * Each constant carries an Int code of 0, 1 or 2, which convert maps back to the constant and
     * toString turns into a display label.
     */
    enum class DepositType(private val value: Int) {
        release(0),
        sandbox_free(1),
        sandbox(2);

        companion object {
            /**
             * Matches value against each constant's code, so 2 gives sandbox; any other value
             * throws DevRuntimeException.
             */
            fun convert(value: Int) : DepositType {
                return when (value) {
                    release.value -> release
                    sandbox_free.value -> sandbox_free
                    sandbox.value -> sandbox
                    else -> throw DevRuntimeException("充值类型错误")
                }
            }
        }

        /**
         * Chooses the label from this constant's own code, with the same throwing fallback as
         * convert.
         */
        override fun toString(): String {
            return when (value) {
                release.value -> "现网充值"
                sandbox_free.value -> "沙箱免费"
                sandbox.value -> "沙箱充值"
                else -> throw DevRuntimeException("充值类型错误")
            }
        }
    }

    /**
     * Every charge type prints as its deposit type, so toString returns whatever
     * depositType.toString gives.
     */
    abstract class AbstractChargeType : ChargeType {
        override fun toString(): String {
            return depositType.toString()
        }
    }

    class Sandbox : AbstractChargeType() {
        /**
         * The value is fixed per subclass, so the selected ChargeType class alone decides the
         * deposit type that isMidasRelease compares.
         */
        override val depositType: com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType
            get() = com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType.sandbox
    }

    class Release : AbstractChargeType() {
        override val depositType: com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType
            get() = com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType.release
    }

    class SandBoxFree : AbstractChargeType() {
        override val depositType: com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType
            get() = com.tencent.calvaza.midasconfig.MidasPayConfig.DepositType.sandbox_free
    }
}

/*
 * Holds constant payment and WeChat identifiers plus an enum for the recharge environment, which
 * maps integer codes to constants and to display labels.
 */
package com.tencent.calvaza.midasconfig

import com.tencent.calvaza.util.DevRuntimeException

object MidasPayConfig {
    /**
     *支付创建订单所使用的米大师 AppID
     */
    const val PAY_MONTH_ID = "YOUR_MIDAS_PAY_MONTH_ID"
    const val PAY_ID = "YOUR_MIDAS_PAY_ID"
    /**
     *支持支付的平台
     */
    const val PLATFORM = "wechat_wx-2001-android-100-calvaza"
    /**
     *游戏在微信的服务 ID
     */
    const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
    /**
     *微信预约扣款APPID(MAC)
     */
    const val AUTORENEWABLE_DISCOUNT_GROUPID = "YOUR_AUTORENEWABLE_DISCOUNT_GROUPID"
    /**
     *微信预约扣款channel
     */
    const val WECHAT_AUTOPAY_CHANNEl = 130
    /**
     *
     * 默认的session类型
     */
    const val SESSION_TYPE = "wc_actoken";
    /**
     *游戏在微信的服务登录态ID
     */
    const val SESSION_ID = "hy_gameid";
    /**
     *游戏分区 ID
     */
    const val ZONEID = "1";
    /**
     *米大师支持的pf_key
     */
    const val PFKEY = "pfKey"
    /**
     * 月卡的ServiceCode
     */
    const val MONTH_CARD_SERVICECODE = "MON1062"

    /**
     * 米大师充值环境类型
     */
    enum class DepositType(private val value :Int){
        /**
         * The codes are 0 for release, 1 for sandbox_free and 2 for sandbox, and convert relies on
         * these values.
         */
        release(0),
        sandbox_free(1),
        sandbox(2);
        /**
         * Returns a Chinese display label instead of the constant name, so code that needs the
         * identifier should use name.
         */
        override fun toString(): String {
            return when(value){
                release.value ->"现网充值"
                sandbox_free.value ->"沙箱免费"
                sandbox.value->"沙箱充值"
                else -> throw DevRuntimeException("充值类型错误")
            }
        }
        companion object{
            /**
             * Turns a stored integer back into a constant; for example, convert(2) returns sandbox
             * and convert(3) throws DevRuntimeException.
             */
            fun convert(deposit_type:Int): DepositType {
                return when(deposit_type){
                    release.value ->release
                    sandbox_free.value ->sandbox_free
                    sandbox.value->sandbox
                    else -> throw DevRuntimeException("充值类型错误")
                }
            }
        }
    }
}

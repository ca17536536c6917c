/*
 * Collects the device's IMEI or device id strings, together with the SDK level, into an Imei
 * object; AppSettingManager stores that type as JSON. Lookup goes slot by slot, over the active
 * subscriptions when there are any and otherwise over slots 0 and 1, with no-argument calls as the
 * last step.
 */
package com.tencent.calvaza.account

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.google.common.base.Strings
import com.tencent.calvaza.permission.PermissionUtil

object PhoneId {
    @SuppressLint("MissingPermission")
    fun getImeiId(context: Context): Imei? {
        val result: Imei? = null
        val version = Build.VERSION.SDK_INT
        if (Build.VERSION.SDK_INT > 28) {
            return result
        }
        if (!PermissionUtil.isGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            return result
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return result

        val imei = Imei()
        imei.osVersion = version
        imei.imeis = ArrayList()

        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        val subscriptionInfoList = subscriptionManager.activeSubscriptionInfoList
        if(subscriptionInfoList != null && subscriptionInfoList.size > 0) {
            for ((_, item) in subscriptionInfoList.withIndex()) {
                val simIndex = item.simSlotIndex
                if (Build.VERSION.SDK_INT >= 26) {
                    val deviceId = telephonyManager.getImei(simIndex)
                    if (!Strings.isNullOrEmpty(deviceId)) {
                        imei.imeis.add(deviceId)
                    }
                }
                // 没有取到 IMEI 时按卡槽取 deviceId
                if (imei.imeis.isEmpty()) {
                    val simNoImei = telephonyManager.getDeviceId(simIndex)
                    if (!Strings.isNullOrEmpty(simNoImei)) {
                        imei.imeis.add(simNoImei)
                    }
                }
            }
        } else {
            for(i in 0 until 2) {//使用fallback逻辑，只考虑双卡的情况
                if (Build.VERSION.SDK_INT >= 26) {
                    val deviceId = telephonyManager.getImei(i)
                    if (!Strings.isNullOrEmpty(deviceId)) {
                        imei.imeis.add(deviceId)
                    }
                }
                // 没有取到 IMEI 时按卡槽取 deviceId
                if (imei.imeis.isEmpty()) {
                    val deviceId = telephonyManager.getDeviceId(i)
                    if (!Strings.isNullOrEmpty(deviceId)) {
                        imei.imeis.add(deviceId)
                    }
                }
            }

            //不按卡槽来，而是无脑getImei()
            if (Build.VERSION.SDK_INT >= 26 && imei.imeis.size == 0) {
                if (telephonyManager.imei?.isNotEmpty() == true) {
                    imei.imeis.add(telephonyManager.imei)
                }
            }

            // Last resort: the no-argument deviceId is added as is.
            if (imei.imeis.size == 0) {
                imei.imeis.add(telephonyManager.deviceId)
            }
        }
        return imei
    }

    /**
     * Holds the SDK level and the collected ids. toString prints, for example, "osVersion:27
     * imei:A,B," with a comma after each id, and it leaves out the imei part when the list is
     * empty.
     */
    class Imei {
        var osVersion = 0          // Android 版本号
        var imeis: MutableList<String> = ArrayList()    // IMEI 号

        override fun toString(): String {
            val sb = StringBuilder()
            sb.append("osVersion:").append(osVersion)
            if (imeis.size > 0) {
                sb.append(" imei:")
                for (`val` in imeis) {
                    sb.append(`val`).append(",")
                }
            }
            return sb.toString()
        }
    }
}

/*
 * Decides once, on first access, whether the running device counts as an e-ink screen, and exposes
 * the device manufacturer and product. The decision uses the channel id and four feature strings.
 * The manufacturer lists are comma-separated names. The exclude lists are JSON objects keyed by
 * manufacturer, each holding an array of product names.
 */
package com.tencent.calvaza.me.appupdatesetting

import android.os.Build
import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.tencent.calvaza.feature.FeatureEinkExcludeList
import com.tencent.calvaza.feature.FeatureEinkManufacturerList
import com.tencent.calvaza.feature.FeatureMobileExcludeList
import com.tencent.calvaza.feature.FeatureMobileManufacturerList
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.util.WRLog
import moai.feature.Features

object DeviceInformationHelper {

    private const val TAG = "DeviceInformationHelper"

    /**
     * The manufacturer is read from Build on every access, while deviceModel takes Build.PRODUCT
     * once.
     */
    val deviceManufacturer: String
        get() = Build.MANUFACTURER
    val deviceModel: String = Build.PRODUCT
    const val currentAppType = "com.tencent.calvaza"
    private const val EinkScreen_EinkApp = 1
    private const val NormalScreen_EinkApp = 2

    //获取设备的屏幕类型
    val deviceScreenType by lazy {
        // A channelId of 10001 returns EinkScreen_EinkApp without reading any feature.
        if (ChannelConfig.channelId == 10001) {
            EinkScreen_EinkApp
        } else {
            run {
                val mobileManufacturerList: String? = Features.get(
                    FeatureMobileManufacturerList::class.java
                )
                val mobileExcludeList: String? = Features.get(FeatureMobileExcludeList::class.java)
                val einkManufacturerList: String? = Features.get(
                    FeatureEinkManufacturerList::class.java
                )
                val einkExcludeList: String? = Features.get(FeatureEinkExcludeList::class.java)
                // Devices count as e-ink unless their manufacturer is on the mobile list;
                // a match on the e-ink list overrides that.
                var isEinkCurrentDevice = true
                try {
                    // A manufacturer on the mobile list becomes non-e-ink unless its exclude entry
                    // lists this product. E.g. with list "A,B", manufacturer A and product P, the
                    // exclude object {"A":["P"]} keeps it e-ink; if the object has no A key,
                    // getJSONArray gives null and the device is non-e-ink.
                    if (!mobileManufacturerList.isNullOrEmpty()
                        && mobileManufacturerList.split(",").contains(deviceManufacturer)
                    ) {
                        isEinkCurrentDevice = false
                        if (!mobileExcludeList.isNullOrEmpty()) {
                            val listArray: JSONArray? = JSON.parseObject(mobileExcludeList)
                                .getJSONArray(deviceManufacturer)
                            isEinkCurrentDevice = listArray != null && listArray.contains(deviceModel)
                        }
                    }
                    // The e-ink check runs second, so it overrides the mobile result: a listed
                    // manufacturer is e-ink unless its e-ink exclude entry names this product.
                    if (!einkManufacturerList.isNullOrEmpty()
                        && einkManufacturerList.split(",").contains(deviceManufacturer)
                    ) {
                        isEinkCurrentDevice = true
                        if (!einkExcludeList.isNullOrEmpty()) {
                            val listArray: JSONArray? = JSON.parseObject(einkExcludeList)
                                .getJSONArray(deviceManufacturer)
                            isEinkCurrentDevice = !(listArray != null && listArray.contains(deviceModel))
                        }
                    }
                } catch (e: NullPointerException) {
                    // A NullPointerException is only logged, and the result keeps whatever value
                    // was reached before it.
                    WRLog.log(Log.DEBUG, TAG, "ERROR:$e")
                }
                WRLog.log(
                    Log.INFO,
                    TAG,
                    "current deviceManufacturer: " + deviceManufacturer + ", deviceModel: " + deviceModel + ", einkDevice:" + isEinkCurrentDevice
                )
                if (isEinkCurrentDevice) {
                    EinkScreen_EinkApp
                } else {
                    NormalScreen_EinkApp
                }
            }
        }
    }
}

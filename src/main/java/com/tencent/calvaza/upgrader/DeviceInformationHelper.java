/*
 * Classifies the device as e-ink (1) or standard screen (2) by matching Build.MANUFACTURER and
 * Build.PRODUCT against four list values read from Features on every call. Standard-screen
 * manufacturers are tested first, then e-ink manufacturers, and a device in neither list counts as
 * e-ink.
 */
package com.tencent.calvaza.upgrader;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.calvaza.feature.FeatureEinkExcludeList;
import com.tencent.calvaza.feature.FeatureEinkManufacturerList;
import com.tencent.calvaza.feature.FeatureMobileExcludeList;
import com.tencent.calvaza.feature.FeatureMobileManufacturerList;
import com.tencent.calvaza.util.WRLog;

import java.util.Arrays;

import moai.feature.Features;

/**
 * 设备信息的辅助类
 */
public class DeviceInformationHelper {
    private static final String TAG = "DeviceInformationHelper";
    private static final int EinkScreen_EinkApp = 1;
    private static final int NormalScreen_EinkApp = 2;


    /**
     * 返回当前 App 的类型标识
     */
    public static String getCurrentAppType() {
        return "com.tencent.weread";
    }

    /**
     * 返回设备的品牌
     */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 返回设备的型号（代号）
     */
    public static String getDeviceModel() {
        // Returns Build.PRODUCT, the product name, which is the value the exclude lists are
        // matched against.
        return Build.PRODUCT;
    }

    /**
     * 返回设备的类型，1：墨水屏，2：标准屏
     */
    public static int getDeviceScreenType() {
        // Judged by the parsing below, the manufacturer lists are comma-separated names, and the
        // exclude lists are JSON objects mapping a manufacturer name to an array of product names.
        String mobileManufacturerList = Features.get(FeatureMobileManufacturerList.class);
        String mobileExcludeList = Features.get(FeatureMobileExcludeList.class);
        String einkManufacturerList = Features.get(FeatureEinkManufacturerList.class);
        String einkExcludeList = Features.get(FeatureEinkExcludeList.class);
        boolean isEinkManufacturer = false;

        // 首先判断标准屏，在判断墨水屏；不属于标准屏厂商（或被排除的型号）时默认视为墨水屏
        boolean notMobileDevice = true;

        try {
            // 判断标准屏
            if (mobileManufacturerList != null && !mobileManufacturerList.isEmpty()) {
                WRLog.log(3, TAG, "mobileManufacturerList:" + mobileManufacturerList);
                // Matching is exact and case-sensitive, and the split pieces are not trimmed, so a
                // list written as "A, B" would not match B.
                if (Arrays.asList(mobileManufacturerList.split(",")).contains(DeviceInformationHelper.getDeviceManufacturer())) {
                    notMobileDevice = false;
                    if (mobileExcludeList != null && !mobileExcludeList.isEmpty()) {
                        JSONObject mobileExcludeJson = JSON.parseObject(mobileExcludeList);
                        JSONArray mobileExcludeModules =  mobileExcludeJson.getJSONArray(DeviceInformationHelper.getDeviceManufacturer());
                        if (mobileExcludeModules != null) {
                            if (mobileExcludeModules.contains(DeviceInformationHelper.getDeviceModel())) {
                                // An excluded product of a standard-screen manufacturer is treated
                                // as not standard again.
                                notMobileDevice = true;
                            }
                        }
                    }
                }
            }

            // 判断墨水屏
            if (einkManufacturerList != null && !einkManufacturerList.isEmpty()) {
                if (Arrays.asList(einkManufacturerList.split(",")).contains(DeviceInformationHelper.getDeviceManufacturer())) {
                    isEinkManufacturer = true;
                }
            }
            // An excluded product of an e-ink manufacturer becomes standard screen (2) even if its
            // manufacturer is not in the standard list. A manufacturer outside the e-ink list
            // takes the result of the standard-screen check instead. Example: with all four lists
            // empty, notMobileDevice stays true, so the result is 1.
            if (isEinkManufacturer) {
                if (einkExcludeList != null && !einkExcludeList.isEmpty()) {
                    JSONObject einkExcludeJson = JSON.parseObject(einkExcludeList);
                    JSONArray einkExcludeModules =  einkExcludeJson.getJSONArray(DeviceInformationHelper.getDeviceManufacturer());
                    if (einkExcludeModules != null) {
                        if (einkExcludeModules.contains(DeviceInformationHelper.getDeviceModel())) {
                            isEinkManufacturer = false;
                        }
                    }
                }
            } else {
                isEinkManufacturer = notMobileDevice;
            }
        } catch (NullPointerException e) {
            WRLog.log(3, TAG, "ERROR:" + e);
            // 已判定为墨水屏厂商时保持墨水屏，否则沿用标准屏的判断结果
            isEinkManufacturer = isEinkManufacturer || notMobileDevice;
        }
        WRLog.log(3, TAG, "当前设备是墨水屏吗？:" + isEinkManufacturer);
        return isEinkManufacturer ? EinkScreen_EinkApp : NormalScreen_EinkApp;
    }
}

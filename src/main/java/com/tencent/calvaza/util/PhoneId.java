/*
 * Returns the device identifier record held by AppSettingManager and defines its data holder: an
 * OS version with optional lists of IMEIs and device ids. getImeiId does not read the context it
 * receives.
 */
package com.tencent.calvaza.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.calvaza.account.model.AppSettingManager;

import java.util.List;

public class PhoneId {

    public static class Imei {
        private List<String> deviceIds;
        private List<String> imeis;
        private int osVersion;

        public int getOsVersion() {
            return this.osVersion;
        }

        public void setOsVersion(int osVersion) {
            this.osVersion = osVersion;
        }

        public List<String> getImeis() {
            return this.imeis;
        }

        public void setImeis(List<String> imeis) {
            this.imeis = imeis;
        }

        public List<String> getDeviceIds() {
            return this.deviceIds;
        }

        public void setDeviceIds(List<String> deviceIds) {
            this.deviceIds = deviceIds;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("osVersion:");
            sb.append(this.osVersion);
            // An empty or null list is left out entirely. Each entry is followed by a comma, so
            // version 29 with IMEIs a and b gives "osVersion:29 imei:a,b,".
            if (this.imeis != null && this.imeis.size() > 0) {
                sb.append(" imei:");
                for (String imei : this.imeis) {
                    sb.append(imei);
                    sb.append(",");
                }
            }
            if (this.deviceIds != null && this.deviceIds.size() > 0) {
                sb.append(" deviceId:");
                for (String deviceId : this.deviceIds) {
                    sb.append(deviceId);
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }

    @SuppressLint({"MissingPermission"})
    public static Imei getImeiId(Context context) {
        // Returns whatever the settings manager holds and performs no permission-guarded call
        // here.
        return AppSettingManager.Companion.getInstance().getAppImeiInfo();
    }
}

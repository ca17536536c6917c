/*
 * Builds the common client headers (OS version, app and base APK version, beta flag, channel, user
 * agent, manufacturer) and adds them to every request passing through the OkHttp chain. Each value
 * is computed lazily and kept in static fields, so the map is built once and reused by both
 * intercept and adRequestInfoHeader. The user agent passes through toHumanReadableAscii so that
 * device strings outside printable ASCII cannot form a bad header value.
 */
package com.tencent.calvaza.network;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import c.e;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.config.AppConfig;
import com.tencent.calvaza.config.ChannelConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import moai.core.utilities.deviceutil.Devices;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WRRequestInterceptor implements Interceptor {

    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_OSVER = "osver";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_APPVER = "appver";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_BASEVER = "basever";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_BETA = "beta";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_CHANNELID = "channelId";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_USERAGENT = "User-Agent";
    @SuppressWarnings("WeakerAccess")
    public static final String HEADER_MANUFACTURER = "manufacturer";

    @SuppressWarnings("WeakerAccess")
    public static final String APP_VERSION = AppConfig.INSTANCE.getAppVersion() + "." + AppConfig.INSTANCE.getAppVersionCode();
    private static final String SYSTEM_USER_AGENT = System.getProperty("http.agent", "Android CalvaZa eink");
    public static String BASE_VERSION = null;
    public static String AGENT = null;

    private static Map<String, String> REQUEST_HEADERS;

    /**
     * Reads versionName.versionCode from the installed APK archive; any failure yields an empty
     * string, which is stored like a real value, so the lookup is not retried.
     */
    private static String getBaseVer() {
        String ver;
        if (BASE_VERSION == null) {
            try {
                Application application = WRApplicationContext.sharedInstance();
                String path = application.getApplicationInfo().sourceDir;
                PackageInfo packInfo = application.getPackageManager().getPackageArchiveInfo(path, 0);

                ver = packInfo.versionName + "." + packInfo.versionCode;
            } catch (Exception e) {
                ver = "";
            }
            BASE_VERSION = ver;
        }

        return BASE_VERSION;
    }

    public static String getAgent() {
        if (AGENT == null) {
            // Combines the app version, device brand, a fixed marker and the system http.agent
            // property, which falls back to a fixed string when unset.
            String userAgent = "CalvaZa/" + AppConfig.INSTANCE.getAppVersion() + " WRBrand/" +
                    Devices.getBrand() + " " + "wr_eink" + " " + SYSTEM_USER_AGENT;
            AGENT = toHumanReadableAscii(userAgent);
        }

        return AGENT;
    }

    /**
     * Every call after the first returns the same map instance, so changes a caller makes to it
     * appear in all later requests.
     */
    public static Map<String, String> getRequestHeaders() {
        if (REQUEST_HEADERS != null) {
            return REQUEST_HEADERS;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_OSVER, Devices.getDeviceInfos(WRApplicationContext.sharedInstance()).releaseVersion);
        headers.put(HEADER_APPVER, APP_VERSION);
        headers.put(HEADER_BASEVER, getBaseVer());
        headers.put(HEADER_BETA, AppConfig.INSTANCE.isBeta() ? "1" : "0");
        headers.put(HEADER_CHANNELID, "" + ChannelConfig.getChannelId());
        headers.put(HEADER_USERAGENT, getAgent());
        headers.put(HEADER_MANUFACTURER, Build.MANUFACTURER);
        REQUEST_HEADERS = headers;

        return REQUEST_HEADERS;
    }

    /**
     * Returns {@code data} with every code point outside printable ASCII replaced by '?'.
     *
     * @param data The data to parse
     * @return The data as printable ASCII, usable as a header value
     */
    public static String toHumanReadableAscii(String data) {
        int c;
        // The fast path returns the input unchanged when every code point lies in 0x20..0x7E;
        // stepping by Character.charCount keeps surrogate pairs together.
        for (int i = 0, length = data.length(); i < length; i += Character.charCount(c)) {
            c = data.codePointAt(i);
            if(c > 0x1f && c < 0x7f) {
                continue;
            } else {
                e buffer = new e();
                buffer.c(data, 0, i);

                // From the first out-of-range code point on, each code point is kept or replaced
                // by '?'; for example "Brandé" becomes "Brand?", and an emoji counts as one code
                // point, giving a single '?'.
                for (int j = i; j < length; j += Character.charCount(c)) {
                    c = data.codePointAt(j);
                    buffer.eQ(c > 0x1f && c < 0x7f ? c : '?');
                }
                return buffer.yH();
            }
        }
        return data; // no character is out of range
    }


    public void adRequestInfoHeader(Map<String, String> requestHeaders) {
        // putAll overwrites any same-named entries already in the caller's map.
        requestHeaders.putAll(getRequestHeaders());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Map<String, String> headers = getRequestHeaders();
        // addHeader appends rather than replaces, so a header the request already carries, such as
        // User-Agent, ends up with both values.
        for (Map.Entry<String, String> str: headers.entrySet()) {
            builder.addHeader(str.getKey(), str.getValue());
        }
        Request request=builder.build();
        return chain.proceed(request);
    }
}

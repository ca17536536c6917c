/*
 * Builds one set of client-identifying headers (OS release, app version, installed APK version,
 * channel id, user agent, SDK level) and caches it in a static map on first use. The OkHttp
 * interceptor appends every entry to each outgoing request, and adRequestInfoHeader copies the
 * same entries into a caller's map. getBaseVer and getAgent cache their own results in static
 * fields, so values computed once are never refreshed.
 */
package com.tencent.calvaza.network.interceptor;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.tencent.calvaza.brandutil.BrandUtil;
import com.tencent.calvaza.localconfig.AppConfig;
import com.tencent.calvaza.localconfig.ChannelConfig;
import com.tencent.calvaza.modulecontext.ModuleContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import moai.core.utilities.deviceutil.Devices;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class WRRequestInterceptor implements Interceptor {

    public static final String HEADER_APPVER = "appver";
    public static final String HEADER_BASEVER = "basever";
    public static final String HEADER_CHANNELID = "channelId";
    public static final String HEADER_OSVER = "osver";
    public static final String HEADER_SYSTEM_API = "baseapi";
    public static final String HEADER_USERAGENT = "User-Agent";

    /**
     * Filled lazily by getAgent; if assigned a non-null value before the first call, getAgent
     * returns that value unchanged.
     */
    public static String AGENT = null;
    public static String BASE_VERSION = null;
    private static Map<String, String> REQUEST_HEADERS = null;
    /**
     * Falls back to "Android CalvaZa" when the http.agent system property is unset.
     */
    private static final String SYSTEM_USER_AGENT = System.getProperty("http.agent", "Android CalvaZa");

    public static final String APP_VERSION = AppConfig.INSTANCE.getAppVersion() + "." + AppConfig.INSTANCE.getAppVersionCode();

    public static String getAgent() {
        if (null == AGENT) {
            AGENT = "CalvaZa/" + AppConfig.INSTANCE.getAppVersion() + " WRBrand/" + BrandUtil.getBrandName() + " " + SYSTEM_USER_AGENT;
        }
        return AGENT;
    }

    /**
     * Reads the installed APK at sourceDir and formats it as versionName.versionCode; any
     * exception, including a null PackageInfo, stores an empty string, which is non-null, so the
     * lookup is never retried.
     */
    private static String getBaseVer() {
        try {
            if (null == BASE_VERSION) {
                String sourceDir = ModuleContext.INSTANCE.getApp().getContext().getApplicationInfo().sourceDir;
                PackageInfo baseInfo = ModuleContext.INSTANCE.getApp().getContext().getPackageManager()
                        .getPackageArchiveInfo(sourceDir, 0);
                BASE_VERSION = (baseInfo.versionName + "." + baseInfo.versionCode);
            }
        } catch (Exception e) {
            BASE_VERSION = "";
        }
        return BASE_VERSION;
    }

    public static Map<String, String> getRequestHeaders() {
        // Not synchronized, so concurrent first calls may each build a map; filling a local map
        // before assigning ensures any cached map is complete.
        if (REQUEST_HEADERS == null) {
            // Filled completely before being cached
            Map<String, String> headers = new HashMap<>();
            headers.put(HEADER_OSVER, Devices.getDeviceInfos(ModuleContext.INSTANCE.getApp().getContext()).releaseVersion);
            headers.put(HEADER_APPVER, APP_VERSION);
            headers.put(HEADER_BASEVER, getBaseVer());
            headers.put(HEADER_CHANNELID, "" + ChannelConfig.getChannelId());
            headers.put(HEADER_USERAGENT, getAgent());
            headers.put(HEADER_SYSTEM_API, String.valueOf(Build.VERSION.SDK_INT));
            REQUEST_HEADERS = headers;
            return headers;
        }
        return REQUEST_HEADERS;
    }

    /**
     * Adds the common request headers to the given map.
     *
     * @param headers where the headers are added
     */
    public void adRequestInfoHeader(Map<String, String> headers) {
        headers.putAll(getRequestHeaders());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends rather than replaces, so a header already on the request, such as
        // User-Agent, ends up with two values.
        for (Map.Entry<String, String> entry : getRequestHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }
}

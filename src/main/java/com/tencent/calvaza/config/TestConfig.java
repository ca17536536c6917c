/*
 * Reads test switches and sampling settings from the app's "app.properties" file, loaded once when
 * the class initializes. The static block runs after the properties field is set and turns on
 * ASSERT and the UI monitor feature only in daily-test builds. Every getter goes through get, so a
 * missing key becomes an empty string and each numeric getter falls back to a fixed default.
 */
package com.tencent.calvaza.config;

import com.google.common.a.ai;
import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.feature.FeatureUIMonitor;
import com.tencent.calvaza.util.PropertiesUtil;

import java.util.Properties;

import moai.feature.Features;

public final class TestConfig {
    /**
     * Must stay above the static block: Java runs static initializers in source order, and
     * isDailyTest reads pps there.
     */
    private final static Properties pps = PropertiesUtil.getProperties(WRApplicationContext.sharedInstance(), "app.properties");
    /**
     * Stays false unless the daily-test property enables it.
     */
    public static boolean ASSERT;

    static {
        if (isDailyTest()) {
            ASSERT = true;
            Features.set(FeatureUIMonitor.class, true);
        }
    }

    public static boolean isDailyTest() {
        String dailyTest = get("daily_test");
        // Matching is exact and case-sensitive, so "TRUE" or a missing key gives false.
        return !ai.isNullOrEmpty(dailyTest) && dailyTest.equals("true");
    }

    public static long getFpsSampleIntervalMs() {
        String fpsSampleIntervalMs = get("fps_sample_interval_ms");
        try {
            // A missing key gives "", and parsing it throws, so 736 is returned; a value outside
            // int range also falls back.
            return Integer.parseInt(fpsSampleIntervalMs);
        } catch (Exception e) {
            e.printStackTrace();
            return 736;
        }
    }

    public static long getDropStackSampleIntervalMs() {
        String dropStackSampleIntervalMs = get("drop_stack_sample_interval_ms");
        try {
            return Integer.parseInt(dropStackSampleIntervalMs);
        } catch (Exception e) {
            e.printStackTrace();
            return 52;
        }
    }

    public static int getMinDropCountToLog() {
        String minDropCountToLog = get("min_drop_count_to_log");
        try {
            return Integer.parseInt(minDropCountToLog);
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }
    }

    /**
     * Never returns null: absent or empty values become "".
     */
    private static String get(String key) {
        String value = (String) pps.get(key);
        if (ai.isNullOrEmpty(value)) {
            return "";
        }
        return value;
    }

}

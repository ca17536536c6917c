/*
 * Debug-only checks that log, report and throw when a condition fails or code runs on the wrong
 * thread. Assertions also fire when TestConfig.ASSERT is set, while the thread checks need DEBUG.
 */
package com.tencent.calvaza.util;

import android.util.Log;

import com.tencent.calvaza.crashreport.WRCrashReport;
import com.tencent.calvaza.localconfig.TestConfig;
import com.tencent.calvaza.modulecontext.ModuleContext;
import com.tencent.calvaza.scheduler.WRSchedulers;

public class ValidateHelper {

    public static void assertInDebug(String message, boolean value) {
        // Fires only when value is false and either flag is on; the failure goes to the crash
        // reporter before the exception is thrown.
        if ((TestConfig.ASSERT || ModuleContext.INSTANCE.getConfig().getDEBUG())
                && !value) {
            Log.e("ValidateHelper", message);
            WRCrashReport.INSTANCE.reportToRDM("assertInDebug" + message);
            throw new DevRuntimeException(message);
        }
    }

    public static void mainThread() {
        // Checked only when DEBUG is on; TestConfig.ASSERT alone does not enable the thread
        // checks.
        if (ModuleContext.INSTANCE.getConfig().getDEBUG() && !WRSchedulers.INSTANCE.isMainThread()) {
            throw new IllegalThreadStateException("must run in main thread");
        }
    }

    public static void workThread() {
        if (ModuleContext.INSTANCE.getConfig().getDEBUG() && WRSchedulers.INSTANCE.isMainThread()) {
            throw new IllegalThreadStateException("must run in work thread");
        }
    }

    public static void throwExceptionInDebug(String message, final Object... args) {
        if (TestConfig.ASSERT || ModuleContext.INSTANCE.getConfig().getDEBUG()) {
            // The report carries the raw message with its format specifiers, while the exception
            // gets the message formatted with args.
            WRCrashReport.INSTANCE.reportToRDM("assertInDebug" + message);
            throw new DevRuntimeException(String.format(message, args));
        }
    }
}

// Stand-in for the billing SDK's APMidasPayAPI (the maker's SDK, not served): a plain stand-in with
// no payment service behind it. Every payment answers unpaid (PAYRESULT_ERROR, nothing charged)
// unless a test has set its own answer through setResponseForTest; that answer is used once.
package com.tencent.midas.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;

public final class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    private static volatile String env = "release";
    private static volatile boolean logEnable;
    private static volatile boolean initialised;
    private static APMidasResponse testResponse;

    private APMidasPayAPI() {
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void setEnv(String environment) {
        env = environment == null ? "release" : environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void init(Context context, APMidasBaseRequest request) {
        initialised = context != null && request != null;
    }

    /** For tests only: the answer of the next payment. */
    public static synchronized void setResponseForTest(APMidasResponse response) {
        testResponse = response;
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        if (callBack == null) {
            return;
        }
        APMidasResponse response;
        synchronized (APMidasPayAPI.class) {
            response = testResponse;
            testResponse = null;
        }
        if (response == null) {
            response = new APMidasResponse();
            response.resultCode = APMidasResponse.PAYRESULT_ERROR;
            response.resultMsg = "payment service unavailable";
            response.payState = APMidasResponse.PAYSTATE_PAYERROR;
        }
        if (logEnable) {
            Log.i(TAG, "launchPay env=" + env + " initialised=" + initialised + " result=" + response.resultCode);
        }
        callBack.MidasPayCallBack(response);
    }
}

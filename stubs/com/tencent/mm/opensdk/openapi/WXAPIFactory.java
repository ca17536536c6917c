// Stand-in for the WeChat open SDK's WXAPIFactory (the maker's SDK, not served): a plain stand-in. The messenger is
// never installed here: requests are not sent (sendReq answers false) and intents carry no message.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.utils.Log;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * Ignores checkSignature, which in the WeChat SDK turns on checking the messenger's app
     * signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    private static final class LocalWXAPI implements IWXAPI {
        private static final String TAG = "MicroMsg.SDK.WXApi";
        private final Context context;
        private String appId;
        private boolean detached;

        LocalWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId != null) {
                this.appId = appId;
            }
            return !detached && isWXAppInstalled();
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        /**
         * Never calls handler; the WeChat SDK reads the messenger's message from the intent and
         * hands it to handler.
         */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Log.i(TAG, "handleIntent: no message from the messenger");
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean openWXApp() {
            return false;
        }

        /**
         * Always false, even when isWXAppInstalled finds the messenger, which the WeChat SDK would
         * send to.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            Log.w(TAG, "sendReq: the messenger is not available, " + req);
            return false;
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            return false;
        }

        @Override
        public void detach() {
            detached = true;
        }
    }
}

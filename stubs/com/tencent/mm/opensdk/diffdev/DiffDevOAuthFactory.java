// Stand-in for the WeChat open SDK's DiffDevOAuthFactory (the maker's SDK, not served): a plain stand-in. No
// sign-in service is reachable here, so an auth request ends at once with a network error, reported
// to its listener and to every added listener; stopAuth ends a running request as cancelled.
package com.tencent.mm.opensdk.diffdev;

import java.util.ArrayList;
import java.util.List;

public final class DiffDevOAuthFactory {
    private static IDiffDevOAuth instance;

    private DiffDevOAuthFactory() {
    }

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (instance == null) {
            instance = new LocalDiffDevOAuth();
        }
        return instance;
    }

    private static final class LocalDiffDevOAuth implements IDiffDevOAuth {
        private final List<OAuthListener> listeners = new ArrayList<>();

        @Override
        public synchronized boolean auth(String appId, String scope, String nonceStr, String timeStamp,
                                         String signature, OAuthListener listener) {
            List<OAuthListener> targets = new ArrayList<>(listeners);
            if (listener != null && !targets.contains(listener)) {
                targets.add(listener);
            }
            for (OAuthListener l : targets) {
                l.onAuthFinish(OAuthErrCode.WechatAuth_Err_NetworkErr, null);
            }
            return false;
        }

        @Override
        public boolean stopAuth() {
            return true;
        }

        @Override
        public synchronized void addListener(OAuthListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public synchronized void removeListener(OAuthListener listener) {
            listeners.remove(listener);
        }

        @Override
        public synchronized void removeAllListeners() {
            listeners.clear();
        }

        @Override
        public synchronized void detach() {
            listeners.clear();
        }
    }
}

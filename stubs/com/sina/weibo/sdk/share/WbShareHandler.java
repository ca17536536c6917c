// Stand-in for the Weibo SDK's WbShareHandler (not served): a plain stand-in. shareMessage hands the
// text and link to the Weibo client with an ACTION_SEND intent for a result (throwing
// ActivityNotFoundException when no client is installed); doResultIntent reads the client's answer
// from the result extra "_weibo_resp_errcode" (0 success, 1 cancel, other fail; no data: cancel).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    public static final int REQUEST_CODE = 765;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            throw new IllegalStateException("registerApp must be called first");
        }
        StringBuilder text = new StringBuilder();
        if (message.textObject != null && message.textObject.text != null) {
            text.append(message.textObject.text);
        }
        if (message.mediaObject instanceof WebpageObject && message.mediaObject.actionUrl != null) {
            if (text.length() > 0) text.append(' ');
            text.append(message.mediaObject.actionUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WEIBO_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        if (data == null) {
            callback.onWbShareCancel();
            return;
        }
        int code = data.getIntExtra(EXTRA_ERRCODE, -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}

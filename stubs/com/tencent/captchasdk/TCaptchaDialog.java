// Stand-in for the captcha SDK's TCaptchaDialog (the maker's SDK, not served): a plain stand-in. The
// captcha service is not reachable here, so showing the dialog ends the verification at once with a
// failed result (ret -1001, "network error"), given to the listener as the real one would.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import g.b.d_2;

public class TCaptchaDialog extends Dialog {
    public static final int RET_NETWORK_ERROR = -1001;

    private final String appId;
    private final TCaptchaVerifyListener listener;
    private final c_2 minifiedListener;
    private final String params;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String params) {
        super(context);
        this.appId = appId;
        this.listener = listener;
        this.minifiedListener = null;
        this.params = params;
    }

    public TCaptchaDialog(Context context, String appId, c_2 listener, String params) {
        super(context);
        this.appId = appId;
        this.listener = null;
        this.minifiedListener = listener;
        this.params = params;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public void show() {
        super.show();
        try {
            if (listener != null) {
                JSONObject result = new JSONObject();
                result.put("ret", RET_NETWORK_ERROR);
                result.put("info", "network error");
                listener.onVerifyCallback(result);
            } else if (minifiedListener != null) {
                d_2 result = new d_2();
                result.put("ret", RET_NETWORK_ERROR);
                result.put("info", "network error");
                minifiedListener.onVerifyCallback(result);
            }
        } catch (JSONException e) {
            dismiss();
        }
    }
}

// Stand-in for the captcha SDK's TCaptchaVerifyListener (the maker's SDK, not served): receives the
// verification result as JSON ({"ret": 0, "ticket": ..., "randstr": ...} on success).
package com.tencent.captchasdk;

import org.json.JSONException;
import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result) throws JSONException;
}

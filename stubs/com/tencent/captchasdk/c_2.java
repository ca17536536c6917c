// Stand-in for the captcha SDK's verify listener under its minified name (the maker's SDK, not
// served): the callers' name for TCaptchaVerifyListener, whose result comes as g.b.d_2.
package com.tencent.captchasdk;

import g.b.d_2;

public interface c_2 {
    void onVerifyCallback(d_2 result);
}

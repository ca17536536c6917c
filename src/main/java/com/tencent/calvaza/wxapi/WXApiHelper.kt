/*
 * Holds constants for the WeChat SDK: app id and comma-separated default authorization scopes.
 */
package com.tencent.calvaza.wxapi

object WXApiHelper {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    const val DEFAULT_AUTH_SCOPE = "snsapi_userinfo,snsapi_friend,snsapi_favorites"
}

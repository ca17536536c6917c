// Stand-in for the WeChat open SDK's OAuthListener (the maker's SDK, not served): receives the QR image and the sign-in result.
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onAuthGotQrcode(String qrCodePath, byte[] qrCodeBinary);

    void onQrcodeScanned();

    void onAuthFinish(OAuthErrCode errCode, String authCode);
}

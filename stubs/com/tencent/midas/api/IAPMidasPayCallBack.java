// Stand-in for the billing SDK's IAPMidasPayCallBack (the maker's SDK, not served).
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}

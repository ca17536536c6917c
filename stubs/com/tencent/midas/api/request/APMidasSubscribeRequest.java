// Stand-in for the billing SDK's APMidasSubscribeRequest (the maker's SDK, not served): a
// subscription (membership) request.
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest extends APMidasBaseRequest {
    public String serviceCode = "";
    public String serviceName = "";
    public String productId = "";
    public boolean autoPay;
    public String remark = "";
}

// Stand-in for the billing SDK's base request (the maker's SDK, not served): the fields every payment
// request carries.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {
    public static class MpInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String drmInfo = "";
    }

    public static class ExtendInfo {
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
        public String unit = "";
    }

    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String acctType = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public int resId;
    public MpInfo mpInfo = new MpInfo();
    public ExtendInfo extendInfo = new ExtendInfo();

    public void setUnit(String unit) {
        extendInfo.unit = unit == null ? "" : unit;
    }
}

// Stand-in for the billing SDK's APMidasResponse (the maker's SDK, not served): a payment's result.
package com.tencent.midas.api;

public class APMidasResponse {
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_PARAMERROR = 3;
    public static final int PAYSTATE_PAYSUCC = 0;
    public static final int PAYSTATE_PAYCANCEL = 1;
    public static final int PAYSTATE_PAYERROR = 2;
    public static final int PROVIDESTATE_NONE = -1;

    public int resultCode = PAYRESULT_ERROR;
    public String resultMsg = "";
    public int realSaveNum;
    public int payChannel = -1;
    public int payState = PAYSTATE_PAYERROR;
    public int provideState = PROVIDESTATE_NONE;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}

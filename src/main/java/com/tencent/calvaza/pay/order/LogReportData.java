/*
 * Collects one report's fields and turns them into a flat JSON-style object string.
 * genLogReportData fills every field from its arguments, the current account and the clock, then
 * calls build, so callers get the finished string in one call.
 */
package com.tencent.calvaza.pay.order;

import com.tencent.calvaza.account.AccountManager;

public class LogReportData {
    String SEP_COMMA = ",";
    private String vid;
    private int type;
    //time stamp
    private long timestamp;
    private String name;
    private int errorCode;
    private String msg;

    /**
     * The msg argument goes into the "nam" slot and errorMsg goes into "msg". The vid comes from
     * whatever account AccountManager reports as logged in at call time.
     */
    public static String genLogReportData(LogReportType type, String msg, int errorCode, String errorMsg){
        LogReportData logReportData = new LogReportData();
        logReportData.setV(AccountManager.getInstance().getCurrentLoginAccountVid());
        logReportData.setT(type.type());
        // Stored in whole seconds, so for example 1500 ms becomes 1.
        logReportData.setTs(System.currentTimeMillis() / 1000);
        logReportData.setNam(msg);
        logReportData.setErc(errorCode);
        logReportData.setMsg(errorMsg);

        return logReportData.build();
    }

    /**
     * Every value is written inside quotes, including the numbers, so a type of 3 becomes "t":"3".
     * A null string field appears as the text null inside the quotes, because that is how
     * StringBuilder appends null. Values are copied as they are, so a quote in msg ends up in the
     * output unchanged.
     */
    public String build() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("\"v\":").append("\"").append(vid).append("\"").append(SEP_COMMA);
        builder.append("\"t\":").append("\"").append(getT()).append("\"").append(SEP_COMMA);
        builder.append("\"ts\":").append("\"").append(getTs()).append("\"").append(SEP_COMMA);
        builder.append("\"nam\":").append("\"").append(getNam()).append("\"").append(SEP_COMMA);
        builder.append("\"erc\":").append("\"").append(getErc()).append("\"").append(SEP_COMMA);
        builder.append("\"msg\":").append("\"").append(getMsg()).append("\"");
        builder.append("}");
        return builder.toString();
    }

    public int getErc() {
        return this.errorCode;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getNam() {
        return this.name;
    }

    public int getT() {
        return this.type;
    }

    public long getTs() {
        return this.timestamp;
    }

    public String getV() {
        return this.vid;
    }

    public void setErc(int i) {
        this.errorCode = i;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    public void setNam(String str) {
        this.name = str;
    }

    public void setT(int i) {
        this.type = i;
    }

    public void setTs(long j) {
        this.timestamp = j;
    }

    public void setV(String str) {
        this.vid = str;
    }
}

/*
 * Holds one log report record and turns it into a single JSON-style object string;
 * genLogReportData fills every field from the logged-in account, the report type, the clock and
 * its arguments, then builds the string.
 */
package com.tencent.calvaza.util.log.logreport;

import com.tencent.calvaza.account.AccountManager;

public class LogReportData {
    private int erc;
    private String msg;
    private String nam;
    private int t;
    private long ts;
    private String v;
    String SEP_COMMA = ",";
    
    /**
     * Writes the six fields in fixed order v, t, ts, nam, erc, msg, wrapping each value in quotes
     * even when it is numeric, e.g. {"v":"a","t":"1","ts":"12",...}. StringBuilder appends a null
     * String as the text null, so an unset msg becomes "msg":"null".
     */
    public String build() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"v\":\"").append(this.v).append("\"");
        sb.append(this.SEP_COMMA);
        sb.append("\"t\":\"").append(getT()).append("\"");
        sb.append(this.SEP_COMMA);
        sb.append("\"ts\":\"").append(getTs()).append("\"");
        sb.append(this.SEP_COMMA);
        sb.append("\"nam\":\"").append(getNam()).append("\"");
        sb.append(this.SEP_COMMA);
        sb.append("\"erc\":\"").append(getErc()).append("\"");
        sb.append(this.SEP_COMMA);
        sb.append("\"msg\":\"").append(getMsg()).append("\"");
        sb.append("}");
        return sb.toString();
    }
    
    public static String genLogReportData(LogReportType type, String nam, int erc, String msg) {
        LogReportData logReportData = new LogReportData();
        // The current account's vid becomes the v field.
        logReportData.setV(AccountManager.getInstance().getCurrentLoginAccountVid());
        logReportData.setT(type.type());
        // Stored in whole seconds; 12345678 ms becomes 12345.
        logReportData.setTs(System.currentTimeMillis() / 1000);
        logReportData.setNam(nam);
        logReportData.setErc(erc);
        logReportData.setMsg(msg);
        return logReportData.build();
    }

    public int getErc() {
        return this.erc;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getNam() {
        return this.nam;
    }

    public int getT() {
        return this.t;
    }

    public long getTs() {
        return this.ts;
    }

    public String getV() {
        return this.v;
    }

    public void setErc(int erc) {
        this.erc = erc;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNam(String nam) {
        this.nam = nam;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setV(String v) {
        this.v = v;
    }
}

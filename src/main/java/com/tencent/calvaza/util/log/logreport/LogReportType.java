/*
 * Kinds of log report, each carrying the integer that LogReportData stores in its t field.
 */
package com.tencent.calvaza.util.log.logreport;

public enum LogReportType {
    LogReportTypeUnknown(0),
    LogReportTypeEvent(1),
    LogReportTypeDetailEvent(2),
    LogReportTypeClickStream(3);
    
    private int type;

    private LogReportType(int type) {
        this.type = type;
    }

    public int type() {
        return this.type;
    }
}

/*
 * Holds the fields of one push-receipt log record and writes them, comma-separated, after whatever
 * the base item appends for log id 80000457. The device maker and device id are read once, when
 * the object is built, and their commas become underscores. Every other field is written exactly
 * as it was set.
 */
package com.tencent.calvaza.util.log.osslog.define;

import android.os.Build;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.util.DeviceId;
import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_PushReceive extends OssBaseItem {
    private static final int OSSLOGID = 80000457;
    /**
     * Defaults to "gap" until setChannel replaces it.
     */
    private String mChannel = "gap";
    /**
     * The constructor sets this to -1, so -1 is written unless setGapConCount is called.
     */
    private int mGapConCount;
    private String mPushType = "";
    private long mSeq = 0;
    private long mTimeDiff;
    /**
     * Null until setTimeSample is called, and StringBuilder then writes the text null for it as
     * the last field.
     */
    private String mTimeSample;
    private long mX = 0;
    /**
     * Both device fields are computed during construction, so the device id is the one current at
     * that moment. A null maker or id would make formatStr throw NullPointerException.
     */
    private String mDevice = formatStr(Build.MANUFACTURER);
    private String mDeviceid = formatStr(DeviceId.INSTANCE.get(WRApplicationContext.sharedInstance()));

    public OSSLOG_PushReceive() {
        super(OSSLOGID);
        this.mGapConCount = -1;
    }

    // Commas separate the log fields, so they are replaced in values
    private String formatStr(String value) {
        // Every comma is replaced, so "a,b,c" becomes "a_b_c" and the value stays one column.
        return value.replace(',', '_');
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        // Field order here is the column order of the record: device, device id, channel, push
        // type, seq, x, time diff, gap count, time sample. Moving one append shifts every later
        // column.
        return super.append(stringBuilder).append(",").append(this.mDevice).append(",").append(this.mDeviceid).append(",").append(this.mChannel).append(",").append(this.mPushType).append(",").append(this.mSeq).append(",").append(this.mX).append(",").append(this.mTimeDiff).append(",").append(this.mGapConCount).append(",").append(this.mTimeSample);
    }

    public int getGapConCount() {
        return this.mGapConCount;
    }

    public long getTimeDiff() {
        return this.mTimeDiff;
    }

    public String getmChannel() {
        return this.mChannel;
    }

    public String getmPushType() {
        return this.mPushType;
    }

    public long getmSeq() {
        return this.mSeq;
    }

    public long getmX() {
        return this.mX;
    }

    /** Formatted as the field's own default is. */
    public void setDeviceid(String deviceid) {
        this.mDeviceid = formatStr(deviceid);
    }

    /**
     * Unlike setDeviceid, this and the other setters store values unchanged, so a comma inside a
     * string adds an extra column.
     */
    public void setChannel(String channel) {
        this.mChannel = channel;
    }

    public void setGapConCount(int gapConCount) {
        this.mGapConCount = gapConCount;
    }

    public void setPushType(String pushType) {
        this.mPushType = pushType;
    }

    public void setSeq(long seq) {
        this.mSeq = seq;
    }

    public void setTimeDiff(long timeDiff) {
        this.mTimeDiff = timeDiff;
    }

    public void setTimeSample(String timeSample) {
        this.mTimeSample = timeSample;
    }

    public void setX(long x) {
        this.mX = x;
    }
}

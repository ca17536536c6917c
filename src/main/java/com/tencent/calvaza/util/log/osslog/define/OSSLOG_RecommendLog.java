/*
 * Carries one recommendation event for log id 80000677 and appends its seven fields,
 * comma-separated, after the base fields. Setters store values unchanged and getters return them,
 * so commas inside the strings are not escaped.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_RecommendLog extends OssBaseItem {
    private static final int OSSLOGID = 80000677;
    private String mAction;
    private int mBatch;
    private String mDataId;
    private String mDataType;
    private int mPosition;
    private String mScene;
    private long mSession;

    public OSSLOG_RecommendLog() {
        super(OSSLOGID);
        // Only data type gets an empty-string default. Scene, action and data id stay null and are
        // written as the text null if never set. Numeric fields default to zero.
        this.mDataType = "";
    }

    protected StringBuilder append(StringBuilder stringBuilder) {
        // Column order is scene, action, session, position, batch, data type, data id. Reordering
        // or inserting an append shifts every later column.
        return super.append(stringBuilder).append(",").append(this.mScene).append(",").append(this.mAction).append(",").append(this.mSession).append(",").append(this.mPosition).append(",").append(this.mBatch).append(",").append(this.mDataType).append(",").append(this.mDataId);
    }

    public String getmAction() {
        return this.mAction;
    }

    public int getmBatch() {
        return this.mBatch;
    }

    public String getmDataId() {
        return this.mDataId;
    }

    public String getmDataType() {
        return this.mDataType;
    }

    public int getmPosition() {
        return this.mPosition;
    }

    public String getmScene() {
        return this.mScene;
    }

    public long getmSession() {
        return this.mSession;
    }

    public void setmAction(String action) {
        this.mAction = action;
    }

    public void setmBatch(int batch) {
        this.mBatch = batch;
    }

    public void setmDataId(String dataId) {
        this.mDataId = dataId;
    }

    public void setmDataType(String dataType) {
        this.mDataType = dataType;
    }

    public void setmPosition(int position) {
        this.mPosition = position;
    }

    public void setmScene(String scene) {
        this.mScene = scene;
    }

    public void setmSession(long session) {
        this.mSession = session;
    }
}

/*
 * Discover record: the common prefix, then type, item id and position as integers, each -1 until
 * set. The getters return the same values, so callers can read back what will be written.
 */
package com.tencent.calvaza.util.log.osslog.define;

import com.tencent.calvaza.util.log.osslog.base.OssBaseItem;

public class OSSLOG_Discover extends OssBaseItem {
    private static final int OSSLOGID = 80000463;

    /**
     * A -1 in the written record marks a field that was never set.
     */
    private int type = -1;
    private int itemId = -1;
    private int position = -1;

    public OSSLOG_Discover() {
        super(OSSLOGID);
    }

    @Override
    protected StringBuilder append(StringBuilder builder) {
        builder = super.append(builder);
        builder.append(",");
        builder.append(type);
        builder.append(",");
        builder.append(itemId);
        builder.append(",");
        builder.append(position);
        return builder;
    }

    public int getItemId() {
        return itemId;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }
}

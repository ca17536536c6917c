/*
 * Adds storage of paging and sync state to an incremental list. When a response is handled, that
 * state is written as a ListInfo row keyed by getListInfoId, and the save is skipped when that id
 * is empty. hasMore is reported false whenever the data list is null or empty.
 */
package com.tencent.calvaza.model.domain;

import com.google.common.a.ai;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

/**
 * 按照 {@link #getListInfoId()} 保存 Synckey 和 Syncver 的 ListInfo 数据包装类
 *
 * @param <T> 列表的数据类型
 */
public abstract class GlobalListInfo<T> extends IncrementalDataList<T> {
    static final String TAG = GlobalListInfo.class.getSimpleName();

    /**
     * 保存 ListInfo 对象
     * 其中 {@link #getListInfoId()} 作为主键更新，为空时不保存
     *
     * @param db 数据库
     */
    @Override
    protected final void handleSaveListInfo(SQLiteDatabase db) {
        String listInfoId = getListInfoId();
        if (ai.isNullOrEmpty(listInfoId)) {
            new StringBuilder("handleSaveListInfo err:")
                    .append(this)
                    .append(", listInfoId is invalid, not saved!");
            return;
        }
        // A fresh ListInfo is filled from this list's current values. getHasMore is the override
        // below, so an empty data list saves hasMore false whatever the response said.
        com.tencent.calvaza.model.domain.ListInfo listInfo = new ListInfo();
        listInfo.setHasMore(getHasMore());
        listInfo.setTotalCount(getTotalCount());
        listInfo.setSynckey(getSynckey());
        listInfo.setSyncver(getSyncver());
        listInfo.setListInfoId(listInfoId);
        listInfo.updateOrReplace(db);
    }

    /**
     * 没有数据时返回 false
     */
    @Override
    public boolean getHasMore() {
        // For example, hasMore set true with data null or of size 0 still returns false.
        if (getData() == null || getData().size() == 0) {
            return false;
        } else {
            return super.getHasMore();
        }
    }
}

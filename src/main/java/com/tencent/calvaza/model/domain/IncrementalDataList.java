/*
 * Holds one incremental sync response: new data, updated items, removed ids, a clear-all flag,
 * synckey, syncver, hasMore and totalCount. handleResponse applies it inside one non-exclusive
 * transaction in a fixed order: the before hook, clearAll, removed, updated, data, list-info save,
 * then the after hook. Subclasses supply handleUpdated and handleSaveListInfo and may override the
 * other hooks. generateListInfoId builds the key under which list state is saved.
 */
package com.tencent.calvaza.model.domain;

import androidx.annotation.NonNull;

import com.google.common.a.m;
import com.google.common.a.u;
import com.tencent.moai.database.sqlite.SQLiteDatabase;
import com.tencent.calvaza.util.ListUtils;
import com.tencent.calvaza.util.WRLog;

import java.util.AbstractList;
import java.util.List;

/**
 * 保存增量数据的数据类
 *
 * @param <T> 数据的类型
 */
public abstract class IncrementalDataList<T> {
    /**
     * 列表ID, 用于保存 ListInfo
     */
    private String ListInfoId;
    /**
     * 增量数据
     */
    private List<T> data;
    /**
     * 是否有更多的增量数据
     */
    private boolean hasMore;
    /**
     * 清除所有数据
     */
    private boolean clearAll;
    /**
     * 增量数据版本号
     */
    private long syncver;
    /**
     * 同步 key
     */
    private long synckey;
    /**
     * 被删除数据的ID
     */
    private List<String> removed;
    /**
     * 更新了的数据
     */
    private List<T> updated;
    /**
     * 列表总数
     */
    protected int totalCount;

    /**
     * GlobalListInfo uses this value as the ListInfo key and skips saving when it is empty.
     */
    public String getListInfoId() {
        return ListInfoId;
    }

    public void setListInfoId(String listInfoId) {
        ListInfoId = listInfoId;
    }

    /**
     * Ignores clearAll and synckey, so a response carrying only a clear-all flag still counts as
     * empty.
     */
    public boolean isContentEmpty() {
        return ListUtils.isEmpty(data) && ListUtils.isEmpty(removed) && ListUtils.isEmpty(updated);
    }

    /**
     * Returns true if any list step ran, clearAll was set, or a hook returned true. A response
     * with only synckey 5 saves list info yet returns false unless a hook returns true.
     */
    public boolean handleResponse(SQLiteDatabase db) {
        boolean success = false;
        db.beginTransactionNonExclusive();
        try {
            if (beforeHandleResponse(db)) {
                success = true;
            }

            // clearAll runs before removed, updated and data, so whatever it deletes cannot
            // include rows those steps write in this response.
            if (clearAll) {
                clearAll(db);
                success = true;
            }

            if (ListUtils.isNotEmpty(removed)) {
                handleRemoved(db, removed);
                success = true;
            }

            // handleUpdated's boolean result is ignored; any non-empty updated list counts as
            // success.
            if (ListUtils.isNotEmpty(updated)) {
                handleUpdated(db, updated);
                success = true;
            }

            if (ListUtils.isNotEmpty(data)) {
                handleData(db, data);
                success = true;
            }

            // A synckey of 0 means no list info is saved for this response.
            if (getSynckey() != 0) {
                handleSaveListInfo(db);
            }

            if (afterHandleResponse(db)) {
                success = true;
            }

            // Any exception skips this call, so endTransaction in finally ends the transaction
            // without marking it successful. The exception is logged and rethrown.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            WRLog.assertLog(IncrementalDataList.class.getSimpleName(), "handleResponse fail:", e);
            throw e;
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Override and return true to make handleResponse report success even when no list step ran.
     */
    protected boolean beforeHandleResponse(SQLiteDatabase db) {
        return false;
    }

    /**
     * 清除所有
     */
    protected void clearAll(SQLiteDatabase db) {
    }

    /**
     * 处理数据
     */
    protected void handleData(SQLiteDatabase db, @NonNull List<T> data) {
    }

    /**
     * 处理移除的数据
     */
    protected void handleRemoved(SQLiteDatabase db, @NonNull List<String> removed) {
    }

    /**
     * 处理更新的数据
     */
    protected abstract boolean handleUpdated(SQLiteDatabase db, List<T> updated);

    /**
     * 保存 List Info
     *
     * @param db SQLiteDatabase
     */
    protected abstract void handleSaveListInfo(SQLiteDatabase db);

    protected boolean afterHandleResponse(SQLiteDatabase db) {
        return false;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isClearAll() {
        return clearAll;
    }

    public void setClearAll(boolean clearAll) {
        this.clearAll = clearAll;
    }

    public long getSyncver() {
        return syncver;
    }

    public void setSyncver(long syncver) {
        this.syncver = syncver;
    }

    public long getSynckey() {
        return synckey;
    }

    public void setSynckey(long synckey) {
        this.synckey = synckey;
    }

    public List<String> getRemoved() {
        return removed;
    }

    public void setRemoved(List<String> removed) {
        this.removed = removed;
    }

    public List<T> getUpdated() {
        return updated;
    }

    public void setUpdated(List<T> updated) {
        this.updated = updated;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * 生成 ListInfoId
     * 详见 {@link #ListInfoId}
     *
     * @param params 区分同一个 ListInfoId 不同参数情况的 查询参数
     * @param <T>    数据 Domain 类型
     * @return ListInfoId
     */
    public static <T> String generateListInfoId(Class<? extends T> dataClass,
                                                Class<? extends IncrementalDataList<T>> dataListClass,
                                                Object... params) {
        // The parts handed to m.ai("_") are, in order, the simple name of dataClass, that of
        // dataListClass, then each param. Every param must be non-null, since iterable checks them
        // first.
        return m.ai("_").oW().b(iterable(dataClass.getSimpleName(), dataListClass.getSimpleName(), params));
    }

    /**
     * Each element of rest is checked by u.e before the list is built, with a message naming
     * dataListClass.
     */
    private static Iterable<Object> iterable(final Object first, final Object second, final Object[] rest) {
        u.checkNotNull(rest);
        for (final Object o : rest) {
            u.e(o, "rest contains null, dataListClass:" + second);
        }
        // A read-only view over the arguments, not a copy. With params ("a", "b"), size is 4,
        // get(0) and get(1) are the two names, and get(2) and get(3) are "a" and "b".
        return new AbstractList<Object>() {
            public int size() {
                return rest.length + 2;
            }

            public Object get(int index) {
                switch (index) {
                    case 0:
                        return first;
                    case 1:
                        return second;
                    default:
                        u.c(index, size(), "generateListInfoId dataListClass:" + second);
                        return rest[index - 2];
                }
            }
        };
    }
}

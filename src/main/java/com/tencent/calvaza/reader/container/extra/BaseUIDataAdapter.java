/*
 * Observable holder for one data list and for the UI lists built from it page by page. getUIData
 * converts a page with the set converter on first request and caches it per page index. Every
 * notifyChanged, reached through update, loadMoreFailed or updateFailed, clears that cache before
 * observers run, so they rebuild pages from the current data. The flag setters change state
 * without notifying, and observer changes and notifications must happen on the main thread.
 */
package com.tencent.calvaza.reader.container.extra;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.SparseArray;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;

import com.tencent.calvaza.util.ValidateHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseUIDataAdapter<D, U> extends DataSetObservable {

    /**
     * Returns the data list itself as the UI list, so it fits only where the data and UI types are
     * the same.
     */
    private static final UIDataConverter DIRECT_CONVERTER = new UIDataConverter() {
        @Override
        public List convertToUIData(int pageIndex, List datas) {
            return datas;
        }
    };

    public static <D, U> UIDataConverter<D, U> directConverter() {
        return DIRECT_CONVERTER;
    }

    // 数据模型
    private List<D> datas;
    // UI数据(将numberOfSection个page的datas转化为UI数据)
    private final SparseArray<List<U>> uiDataInPage = new SparseArray<>();

    /**
     * Stays true until the first update.
     */
    private boolean dirty = true;
    private boolean loadMoreSuccess = true;
    private boolean updateSuccess = true;

    private UIDataConverter<D, U> mUIDataConverter;

    @MainThread
    public List<D> getData() {
        return datas;
    }

    @MainThread
    public List<U> getUIData(int pageIndex) {
        ValidateHelper.mainThread();
        // Before the first update this returns null, even when a converter is set.
        if (null == datas) {
            return null;
        }
        List<U> data = uiDataInPage.get(pageIndex);
        // Without a converter nothing is cached and null comes back; a converter that returns null
        // is asked again on the next call.
        if (null == data && null != mUIDataConverter) {
            data = mUIDataConverter.convertToUIData(pageIndex, datas);
            uiDataInPage.append(pageIndex, data);
        }
        return uiDataInPage.get(pageIndex);
    }

    @MainThread
    public List<U> getMutableUIData() {
        // Joins only pages already converted, in ascending page index order because SparseArray
        // keeps keys sorted, into a new list.
        List<U> uiDatas = new ArrayList<>();
        for (int i = 0; i < uiDataInPage.size(); i++) {
            List<U> temp = uiDataInPage.valueAt(i);
            if (null != temp) {
                uiDatas.addAll(temp);
            }
        }
        return uiDatas;
    }

    /**
     * 不同的ViewHolder需要不同的数据进行转换
     *
     * @param uiDataConverter uiDataConverter
     */
    public void setUIDataConverter(UIDataConverter<D, U> uiDataConverter) {
        mUIDataConverter = uiDataConverter;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isLoadMoreSuccess() {
        return loadMoreSuccess;
    }

    public void setLoadMoreSuccess(boolean loadMoreSuccess) {
        this.loadMoreSuccess = loadMoreSuccess;
    }

    public boolean isUpdateSuccess() {
        return updateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        this.updateSuccess = updateSuccess;
    }

    @CallSuper
    public void update(List<D> datas) {
        // Keeps the given list itself, so later changes to it show up in the next conversion.
        this.datas = datas;
        this.dirty = false;
        this.loadMoreSuccess = true;
        this.updateSuccess = true;
        notifyChanged();
    }

    public void loadMoreFailed() {
        // The data stays as it was; only the flag changes before observers are told.
        loadMoreSuccess = false;
        notifyChanged();
    }

    public void updateFailed() {
        updateSuccess = false;
        notifyChanged();
    }

    @Override
    public void notifyChanged() {
        ValidateHelper.mainThread();
        // The cache is cleared before observers run, so any page they request is converted from
        // the current data.
        uiDataInPage.clear();
        super.notifyChanged();
    }

    /**
     * Override for unsupportiveness.
     *
     * @see BaseUIDataAdapter#notifyChanged()
     */
    @Override
    public void notifyInvalidated() {
        throw new UnsupportedOperationException("use notifyChanged");
    }

    @CallSuper
    @Override
    public void registerObserver(DataSetObserver observer) {
        ValidateHelper.mainThread();
        super.registerObserver(observer);
    }

    @CallSuper
    @Override
    public void unregisterObserver(DataSetObserver observer) {
        ValidateHelper.mainThread();
        // DataSetObservable throws for an observer that was never registered; here that case
        // returns quietly.
        if (mObservers.indexOf(observer) == -1) {
            return;
        }
        super.unregisterObserver(observer);
    }

    public interface UIDataConverter<D, U> {
        List<U> convertToUIData(int pageIndex, List<D> datas);
    }
}

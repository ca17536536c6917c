/*
 * Keeps one progress adapter per chapter uid, created the first time a chapter is asked for, and
 * holds a single BookProgressUIData bound to that adapter. notifyDataSetChanged finds or creates
 * the chapter's adapter from the LoadingProgress, lets the first item recompute itself from the
 * progress, and passes the same list back through update.
 */
package com.tencent.calvaza.reader.container.extra;

import android.util.SparseArray;

import com.tencent.calvaza.book.watcher.LoadingProgress;
import com.tencent.calvaza.util.ValidateHelper;

import java.util.ArrayList;
import java.util.List;

public class BookProgressImpl implements BookProgress {
    private final SparseArray<BaseUIDataAdapter<BookProgressUIData, BookProgressUIData>> mChapterProgress = new SparseArray<>();

    public BookProgressImpl() {
    }

    @Override
    public BaseUIDataAdapter<BookProgressUIData, BookProgressUIData> getChapterProgress(int chapterUid) {
        ValidateHelper.mainThread();
        BaseUIDataAdapter<BookProgressUIData, BookProgressUIData> adapter =
                mChapterProgress.get(chapterUid);
        if (adapter == null) {
            adapter = new BaseUIDataAdapter<>();
            // The new adapter is stored before it is set up, so a later lookup for this uid
            // returns this same instance.
            mChapterProgress.append(chapterUid, adapter);
            adapter.setUIDataConverter(BaseUIDataAdapter.<BookProgressUIData, BookProgressUIData>directConverter());
            adapter.update(new ArrayList<BookProgressUIData>());
        }
        List<BookProgressUIData> datas = adapter.getData();
        // Adds the one progress item, bound to its adapter, when the list is empty, because
        // notifyDataSetChanged reads index 0.
        if (datas.size() == 0) {
            datas.add(new BookProgressUIData(adapter));
        }
        return adapter;
    }

    @Override
    public void notifyDataSetChanged(LoadingProgress progress) {
        ValidateHelper.mainThread();
        BaseUIDataAdapter<BookProgressUIData, BookProgressUIData> adapter =
                getChapterProgress(progress.getChapterUid());
        List<BookProgressUIData> datas = adapter.getData();
        // Only index 0 is ever updated.
        datas.get(0).compute(progress);
        adapter.update(datas);
    }
}

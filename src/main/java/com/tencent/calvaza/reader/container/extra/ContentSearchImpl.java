/*
 * Keeps the current in-book search results and turns the hits on one reader page into highlight
 * ranges in UI character positions. Adapters for each chapter are created on demand and held
 * weakly in a map. Every one of them is marked dirty whenever setData or resetData replaces the
 * shared result list, and a dirty adapter is refreshed only when it is fetched on the main thread.
 * The adapters' converter and getPageContentSearch run the same per-result steps: keep one chapter
 * whose index is ready, map the result start to a UI position, shift each highlight by it and clip
 * it against the page interval.
 */
package com.tencent.calvaza.reader.container.extra;

import androidx.annotation.NonNull;

import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface;
import com.tencent.calvaza.reader.cursor.WRReaderCursor;
import com.tencent.calvaza.reader.cursor.WRReaderCursorKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import moai.concurrent.Threads;
import moai.core.utilities.Maths;

import org.jetbrains.annotations.NotNull;

public class ContentSearchImpl implements ContentSearch {
    private static final String TAG = "ContentSearchImpl";
    /**
     * Maps a chapter uid to its adapter through a weak reference, so an adapter nobody else holds
     * may be collected, and the next lookup then builds a new one. The map is accessed under the
     * lock on this.
     */
    private final HashMap<Integer, WeakReference<BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>>> mChapterContentSearch = new HashMap<>();
    private final WRReaderCursor mReaderCursor;
    /**
     * Output buffer for Maths.intersection, overwritten by each overlap test; its two values are
     * copied into a new ContentSearchUIData right after a successful test.
     */
    private final int[] cacheArray = new int[2];
    private List<ContentSearchResultInterface> mResults = new ArrayList<>();
    private volatile int searchResultPage = -2147453648;
    private boolean isShow;
    private BaseUIDataAdapter.UIDataConverter<ContentSearchResultInterface, ContentSearchUIData>
            contentSearchUIDataConverter = new BaseUIDataAdapter.UIDataConverter<ContentSearchResultInterface, ContentSearchUIData>() {
        @Override
        public List<ContentSearchUIData> convertToUIData(int pageIndex, List<ContentSearchResultInterface> srcList) {
            List<ContentSearchUIData> contentSearchUIDataList = new ArrayList<>();
            // The filter uses the chapter the view container currently shows, not a chapter uid
            // tied to the adapter.
            final int currentChapterUid = mReaderCursor.viewContainer().getCurrentChapterUid();

            int[] pageInterval = mReaderCursor.pageInterval(pageIndex);
            for(ContentSearchResultInterface result : srcList) {
                if(result.getChapterUid() != currentChapterUid || !mReaderCursor.isChapterIndexReady(currentChapterUid)){
                    continue;
                }

                WRReaderCursorKt.generateDataAbs(result, mReaderCursor);
                // A result with no keywords gets its generated data abstract as its only keyword
                // before its highlight list is read.
                if(result.getKeyword().isEmpty() && result.getDataAbs() != null){
                    result.getKeyword().add(result.getDataAbs());
                }
                List<Pair<Integer, Integer>> highLightList= result.getHighLightList(false);
                int uiAbsStart = mReaderCursor.dataPos2UiPosInChar(currentChapterUid, result.getAbsStart());
                for(Pair<Integer, Integer> highLight : highLightList){
                    // Highlight offsets are relative to the result start, so adding uiAbsStart
                    // gives UI positions in the chapter, and the end becomes inclusive by
                    // subtracting one; with uiAbsStart 100, highlight (3, 7) becomes 103..106.
                    int highLightAbsStart = highLight.getFirst() + uiAbsStart;
                    int highLightAbsEnd = highLight.getSecond() + uiAbsStart - 1;
                    // The page end is also made inclusive, and only the overlap is kept; a page
                    // 0..105 gives 0..104, so 103..106 is clipped to 103..104.
                    if(Maths.intersection(
                            pageInterval[0], pageInterval[1] - 1,
                            highLightAbsStart, highLightAbsEnd,
                            cacheArray)){
                        contentSearchUIDataList.add(new ContentSearchUIData(cacheArray[0], cacheArray[1]));
                    }
                }
            }
            return contentSearchUIDataList;
        }
    };

    public ContentSearchImpl(WRReaderCursor readerCursor) {
        mReaderCursor = readerCursor;
    }

    @Override
    public BaseUIDataAdapter<ContentSearchResultInterface,
            ContentSearchUIData> getChapterContentSearch(int chapterUid) {
        BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>
                contentSearchAdapter;
        BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>
                contentSearchUIData;
        synchronized (this) {
            // A missing entry and a collected adapter both give null here, and both lead to a new
            // adapter.
            contentSearchAdapter = mChapterContentSearch.get(chapterUid) != null ? mChapterContentSearch.get(chapterUid).get() : null;
            if (contentSearchAdapter == null) {
                contentSearchAdapter = new BaseUIDataAdapter();
                contentSearchAdapter.setUIDataConverter(contentSearchUIDataConverter);
                mChapterContentSearch.put(chapterUid,
                        new WeakReference<>(contentSearchAdapter));
                // Only a newly created adapter is marked for an immediate update; for an existing
                // one this stays null.
                contentSearchUIData = contentSearchAdapter;
            } else {
                contentSearchUIData = null;
            }
        }

        // A new adapter is always filled from mResults; an existing one is refilled only when it
        // is dirty and the call is on the main thread, and otherwise it is returned as it is.
        if (contentSearchUIData != null || (Threads.isOnMainThread() && contentSearchAdapter.isDirty())) {
            contentSearchAdapter.update(mResults);
        }
        return contentSearchAdapter;
    }

    @Override
    @NotNull
    public List<ContentSearchUIData> getPageContentSearch(int chapterUid, int pageIndex) {
        // Computes straight from mResults for the given chapter and page without going through an
        // adapter.
        if(mResults.isEmpty()){
            return new ArrayList<>();
        }
        List<ContentSearchUIData> contentSearchUIDataList = new ArrayList<>();
        int[] pageInterval = mReaderCursor.pageInterval(pageIndex);
        for(ContentSearchResultInterface result : mResults) {
            if(result.getChapterUid() != chapterUid || !mReaderCursor.isChapterIndexReady(chapterUid)){
                continue;
            }

            WRReaderCursorKt.generateDataAbs(result, mReaderCursor);
            if(result.getKeyword().isEmpty() && result.getDataAbs() != null){
                result.getKeyword().add(result.getDataAbs());
            }
            List<Pair<Integer, Integer>> highLightList= result.getHighLightList(false);
            int uiAbsStart = mReaderCursor.dataPos2UiPosInChar(chapterUid, result.getAbsStart());
            for(Pair<Integer, Integer> highLight : highLightList){
                int highLightAbsStart = highLight.getFirst() + uiAbsStart;
                int highLightAbsEnd = highLight.getSecond() + uiAbsStart - 1;
                if(Maths.intersection(
                        pageInterval[0], pageInterval[1] - 1,
                        highLightAbsStart, highLightAbsEnd,
                        cacheArray)){
                    contentSearchUIDataList.add(new ContentSearchUIData(cacheArray[0], cacheArray[1]));
                }
            }
        }

        return contentSearchUIDataList;
    }

    @Override
    public boolean hasData() {
        return mResults != null && mResults.size() != 0;
    }

    @Override
    public boolean isShow() {
        return isShow;
    }

    @Override
    public void resetData() {
        // Clearing the results and marking adapters dirty makes the next main-thread fetch refill
        // them with an empty list.
        mResults.clear();
        setDirty();
    }

    @Override
    public void setData(@NonNull List<? extends ContentSearchResultInterface> result) {
        // Replaces the contents of the existing list rather than assigning a new one, then marks
        // every live adapter dirty.
        mResults.clear();
        mResults.addAll(result);
        setDirty();
    }

    /**
     * Collects adapters under the lock, then sets the dirty flag outside it; references already
     * cleared are added as null and skipped in the loop, and their map entries stay in place.
     */
    public void setDirty() {
        ArrayList<BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>>
                list = new ArrayList<>();
        synchronized (this) {
            Iterator<Map.Entry<Integer, WeakReference<BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>>>> iterator = mChapterContentSearch.entrySet().iterator();
            while (iterator.hasNext()) {
                BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData>
                        value = iterator.next().getValue().get();
                list.add(value);
            }
        }
        for (BaseUIDataAdapter<ContentSearchResultInterface, ContentSearchUIData> contentSearchAdapter : list) {
            if (contentSearchAdapter != null) {
                contentSearchAdapter.setDirty(true);
            }
        }
    }

    @Override
    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public void setData(@NonNull ContentSearchResultInterface result) {
        // Same as the list variant, but the results become just this one entry.
        mResults.clear();
        mResults.add(result);
        setDirty();
    }
}

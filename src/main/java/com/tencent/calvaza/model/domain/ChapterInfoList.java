/*
 * Holds a list of ChapterList objects through GlobalListInfo, passing data access straight to the
 * base class, plus a paid-changed flag that callers set and read; handleUpdated returns false
 * without touching the database.
 */
package com.tencent.calvaza.model.domain;

import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ChapterInfoList extends GlobalListInfo<ChapterList> {
    private boolean mChapterPaidChanged = false;

    @Override
    public List<ChapterList> getData() {
        return super.getData();
    }

    @Override
    public void setData(List<ChapterList> chapterLists) {
        super.setData(chapterLists);
    }

    public void setChapterPaidChanged(boolean isChapterPaidChanged) {
        mChapterPaidChanged = isChapterPaidChanged;
    }

    public boolean isChapterPaidChanged(){
        return mChapterPaidChanged;
    }

    @Override
    protected boolean handleUpdated(SQLiteDatabase sqLiteDatabase, List<ChapterList> list) {
        return false;
    }
}

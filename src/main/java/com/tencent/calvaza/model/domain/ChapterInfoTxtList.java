/*
 * Plain holder for a book id, an integer sync key and a list of Chapter objects, with getters and
 * setters and no logic.
 */
package com.tencent.calvaza.model.domain;

import java.util.List;

public class ChapterInfoTxtList {
    private String bookId;
    private int syncKey;
    private List<Chapter> chapters;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getSyncKey() {
        return syncKey;
    }

    public void setSyncKey(int syncKey) {
        this.syncKey = syncKey;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}

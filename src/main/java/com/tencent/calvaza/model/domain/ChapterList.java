/*
 * Chapter list of one book, built on GlobalListInfo<Chapter>, also carrying paid, sold-out, price
 * and book fields plus a paid-changed flag. The chapters, the data and the updated list are one
 * list: getChapters, getUpdated and their setters all go through getData and setData.
 */
package com.tencent.calvaza.model.domain;

import androidx.annotation.Nullable;

import com.google.common.a.ai;
import com.tencent.moai.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ChapterList extends GlobalListInfo<Chapter> {

    private String bookId;            private String paid;              private int soldOut;                private Book book;                                      private List<ChapterPrice> price;    
    private boolean isChapterPaidChanged = false;
    /**
     * True when the data list is non-empty, anything was removed, or ai.isNullOrEmpty(paid) is
     * false; since getUpdated returns the data, any loaded chapter counts as an update.
     */
    public boolean hasUpdate() {
        return (getUpdated() != null && getUpdated().size() > 0)
                || (getRemoved() != null && getRemoved().size() > 0)
                || !ai.isNullOrEmpty(paid);
    }

    @Nullable
    public List<Chapter> getChapters() {
        return getData();
    }

    public void setChapters(List<Chapter> chapters) {
        setData(chapters);
    }

    @Override
    public List<Chapter> getUpdated() {
        return getData();
    }

    @Override
    public void setUpdated(List<Chapter> chapters) {
        setData(chapters);
    }



    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public int getSoldOut() {
        return soldOut;
    }

    public void setSoldOut(int soldOut) {
        this.soldOut = soldOut;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public List<ChapterPrice> getPrice() {
        return price;
    }

    public void setPrice(List<ChapterPrice> price) {
        this.price = price;
    }

    public void setChapterPaidChanged(boolean isChapterPaidChanged) {
        this.isChapterPaidChanged = isChapterPaidChanged;
    }

    public boolean isChapterPaidChanged() {
        return isChapterPaidChanged;
    }

    /**
     * Returns false without touching the database.
     */
    @Override
    protected boolean handleUpdated(SQLiteDatabase sqLiteDatabase, List<Chapter> list) {
        return false;
    }
}

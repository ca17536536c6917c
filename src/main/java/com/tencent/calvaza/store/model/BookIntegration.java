/*
 * A Book row joined with its extra, lecture and list data. convertFrom reads one cursor row into
 * the Book base, then into new BookExtra, BookLectureExtra and ListBookInfo objects. It copies the
 * list info's type into the store type, which drives the lecture checks. isInShelf is not filled
 * from the cursor, so the caller must set it.
 */
package com.tencent.calvaza.store.model;

import android.database.Cursor;

import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.BookExtra;
import com.tencent.calvaza.model.domain.BookLectureExtra;
import com.tencent.calvaza.model.domain.ListBookInfo;

import moai.storage.Convertable;

public class BookIntegration extends Book implements Convertable {
    private boolean isInShelf;
    private BookExtra mBookExtra;
    private BookLectureExtra mBookLectureExtra;
    private ListBookInfo mListBookInfo;
    private int mStoreType;

    public BookIntegration() {
        super();
    }

    @Override
    public void convertFrom(Cursor cursor) {
        // The base row must be read first, because getBookId below relies on it to stamp the extra
        // with this book's id.
        super.convertFrom(cursor);
        BookExtra bookExtra = new BookExtra();
        bookExtra.convertFrom(cursor);
        bookExtra.setBookId(getBookId());
        setBookExtra(bookExtra);

        BookLectureExtra bookLectureExtra = new BookLectureExtra();
        bookLectureExtra.convertFrom(cursor);
        setBookLectureExtra(bookLectureExtra);

        ListBookInfo listBookInfo = new ListBookInfo();
        listBookInfo.convertFrom(cursor);
        setListBookInfo(listBookInfo);

        int type = listBookInfo.getType();
        setStoreType(type);
    }

    public BookExtra getBookExtra() {
        return mBookExtra;
    }

    public BookLectureExtra getBookLectureExtra() {
        return mBookLectureExtra;
    }

    public ListBookInfo getListBookInfo() {
        return mListBookInfo;
    }

    public int getRiseCount() {
        // Returns 0 when no list info is attached, for example before convertFrom has run.
        if (mListBookInfo != null) {
            return mListBookInfo.getRiseCount();
        } else {
            return 0;
        }
    }

    public int getStoreType() {
        return mStoreType;
    }

    public boolean isAudioNovel() {
        return mStoreType == 3;
    }

    public boolean isInShelf() {
        return isInShelf;
    }

    public boolean isLectureBook() {
        // True for store type 3 (isAudioNovel) or 1 (isNormalLecture). Any other type, including
        // the default 0, is not a lecture book.
        return isAudioNovel() || isNormalLecture();
    }

    public boolean isNormalLecture() {
        return mStoreType == 1;
    }

    public void setBookExtra(final BookExtra book) {
        mBookExtra = book;
    }

    public void setBookLectureExtra(final BookLectureExtra bookLectureExtra) {
        mBookLectureExtra = bookLectureExtra;
    }

    public void setInShelf(boolean isInShelf) {
        this.isInShelf = isInShelf;
    }

    public void setListBookInfo(ListBookInfo listBookInfo) {
        mListBookInfo = listBookInfo;
    }

    public void setStoreType(int storeType) {
        mStoreType = storeType;
    }
}

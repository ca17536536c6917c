/*
 * Carries a book id, a chapter uid, salt bytes and two style-id collections together as one
 * mutable value object with getters and setters.
 */
package com.tencent.calvaza.reader.parser.epub;

import java.util.List;

public class Key {
    private String bookId;
    private int chapterUid;
    private byte[] salt;
    private int[] styleIds;
    private List<Integer> updateStyIds;
    /**
     * The arrays and the list are stored as given, not copied, so the caller's later changes show
     * through the getters; updateStyIds has no setter and is fixed here.
     */
    public Key(String bookId, int chapterUid, byte[] salt, int[] styleIds, List<Integer> updateStyIds) {
        this.bookId = bookId;
        this.chapterUid = chapterUid;
        this.salt = salt;
        this.styleIds = styleIds;
        this.updateStyIds = updateStyIds;
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterUid() {
        return chapterUid;
    }

    public byte[] getSalt() {
        return salt;
    }

    public int[] getStyleIds() {
        return styleIds;
    }

    public List<Integer> getUpdateStyIds() {
        return updateStyIds;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterUid(int chapterUid) {
        this.chapterUid = chapterUid;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setStyleIds(int[] styleIds) {
        this.styleIds = styleIds;
    }
}

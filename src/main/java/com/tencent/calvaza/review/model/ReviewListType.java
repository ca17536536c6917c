package com.tencent.calvaza.review.model;

/**
 * The review lists that the review services load and sync; listType is the number the list
 * requests send as their listType parameter, so the server tells the lists apart.
 */
public enum ReviewListType {
    BOOK_FRIEND(1),
    BOOK_TOP(2),
    BOOK_WONDERFUL(3),
    USER(4),
    USER_NOTE(5);

    private final int listType;

    ReviewListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }
}

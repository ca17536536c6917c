/*
 * Bit flags for a Book's attr value, each a distinct power of two so several can be combined, with
 * helpers that test two of them.
 */
package com.tencent.calvaza.model.domain;

public class BookAttr {
    public static final int ATTR_IS_COLLECTION = 32;
    public static final int ATTR_IS_DEFAULT_AUTOPAY = 512;
    public static final int ATTR_IS_DETAIL_LOADED = 128;
    public static final int ATTR_IS_DISCOVER = 16;
    public static final int ATTR_IS_NOTIFICATION = 64;
    @Deprecated
    public static final int ATTR_IS_REVIEW = 256;
    public static final int ATTR_IS_SHELF = 8;
    public static final int ATTR_IS_STORE_CATEGORY = 4;
    public static final int ATTR_IS_STORE_RECOMMEND = 2;
    public static final int ATTR_IS_STORE_SEARCH = 1;

    /**
     * Tests the 128 bit (ATTR_IS_DETAIL_LOADED), and a null book throws.
     */
    public static boolean isBookDetailLoaded(Book book) {
        return (book.getAttr() & 128) != 0;
    }

    /**
     * Tests the 512 bit (ATTR_IS_DEFAULT_AUTOPAY).
     */
    public static boolean isBookDefaultAutoPay(Book book) {
        return (book.getAttr() & 512) != 0;
    }
}

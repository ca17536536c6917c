/*
 * Pairs a chapter uid with its price as a float, through plain getters and setters.
 */
package com.tencent.calvaza.model.domain;

public class ChapterPrice {
    private String chapterUid;
    private float price;

    public String getChapterUid() {
        return chapterUid;
    }

    public void setChapterUid(String chapterUid) {
        this.chapterUid = chapterUid;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}

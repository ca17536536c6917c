/*
 * Result of a tap hit test: the target kind, a payload and the tapped character position.
 */
package com.tencent.calvaza.reader.domain;

public class HitResult {
    public enum HitType {
        IMAGE,
        NOTE,
        ANCHOR,
        VIDEO,
        AUDIO,
        SCHEME,
        TRANSLATE,
        CHAPTER_LIKE,// 点赞模块
        CHAPTER_COMMENT,//段评模块
        ADD_TO_SHELF,
        BOOK_FOOT,
        URL_LINK,
        REFERENCE
    }

    private final HitType type;
    /**
     * In CharElement, the payload is a footnote for NOTE, photo infos for IMAGE, the Reference for
     * REFERENCE, and otherwise the href string.
     */
    private final Object extra;
    private int uiPosInChar;

    public HitResult(HitType type, Object extra, int uiPosInChar) {
        this.type = type;
        this.extra = extra;
        this.uiPosInChar = uiPosInChar;
    }

    public Object getExtra() {
        return extra;
    }

    public HitType getType() {
        return type;
    }

    public int getUiPosInChar() {
        return uiPosInChar;
    }
}

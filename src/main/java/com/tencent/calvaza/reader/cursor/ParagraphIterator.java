/*
 * Abstract paragraph iterator that also reports page start, page end and translate mode. Index,
 * style map and full chapter title default to null, null and an empty string, and remove does
 * nothing.
 */
package com.tencent.calvaza.reader.cursor;

import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.parser.css.CSSMap;

import java.util.Iterator;

public abstract class ParagraphIterator implements Iterator<Paragraph> {
    public abstract int getPageStart();
    public abstract int getPageEnd();
    public abstract TranslateMode getTranslateMode();

    public int[][] getIndex() {
        return null;
    };

    public CSSMap getStyle() {
        return null;
    }

    public String getFullChapterTitle() {
        return "";
    }

    @Override
    public void remove() {

    }
}

/*
 * Maps a single text character to a special element. The chapterlast holder character yields a
 * ChapterFunElement built on the given context, and any other character yields null.
 */
package com.tencent.calvaza.reader.parser.txt;

import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.plugin.chapter.ChapterFunElement;

public class CharTag {
    public CharTag() {
    }

    public static CharElement matchCharTag(NodeMeasureContext context, char character) {
        if (character == '\uF108') {
            return new ChapterFunElement(context);
        }
        return null;
    }
}

package com.tencent.calvaza.reader.plugin.chapter;

import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

/**
 * The chapter-end placeholder of an EPUB chapter (chapterlast): it takes the built-in tag's slot and
 * holder character, and draws as the chapter-end function area (ChapterFunElement), as CharTag does
 * for the same character in txt books.
 */
public class ChapterFuncTag extends ExtendTag {

    public ChapterFuncTag() {
        super("", HTMLTags.chapterlast.tagName(), true);
        index = HTMLTags.chapterlast.index();
        holder = HTMLTags.chapterlast.holder();
    }

    @Override
    public final CharElement createElement(NodeMeasureContext ctx, CSSMap styles, String tagName, char ch) {
        if (isTag(tagName, HTMLTags.chapterlast)) {
            return new ChapterFunElement(ctx);
        }
        return null;
    }

    /** The tag has no text of its own; whatever stands inside goes on as usual. */
    @Override
    public boolean onText(EPubIndexer parser, String text) {
        return false;
    }

    /** Nothing to do before the indexer's own handling. */
    @Override
    public boolean onBeforeTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
        return false;
    }
}

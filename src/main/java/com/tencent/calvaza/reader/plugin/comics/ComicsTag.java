package com.tencent.calvaza.reader.plugin.comics;

import com.galvito.cssparser.PropertyValue;
import com.google.common.base.Strings;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

import java.util.List;

import jodd.lagarto.dom.Node;

/**
 * A comic picture (the "comics" tag, with its picture in src): one picture a page, drawn by
 * ComicsElement. Read like an iframe's src (IFrameTag); shown as a picture where it cannot be drawn.
 */
public class ComicsTag extends ExtendTag {
    private static final CSS.CSSProperty SRC = createProperty("src");

    public ComicsTag() {
        super(HTMLTags.getImageReplacement(), "comics", true);
    }

    @Override
    public final CharElement createElement(NodeMeasureContext ctx, CSSMap styles, String tagName, char ch) {
        if (isTag(tagName, this)) {
            String src = (String) styles.get(SRC);
            if (!Strings.isNullOrEmpty(src)) {
                return new ComicsElement(ctx, src);
            }
        }
        return null;
    }

    @Override
    public void onAttribute(EPubIndexer cb, Node node, List<PropertyValue> styleWrappers) {
        if (isTag(node.getNodeName(), this)) {
            cb.attrAsStyle(node, styleWrappers, SRC);
        }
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

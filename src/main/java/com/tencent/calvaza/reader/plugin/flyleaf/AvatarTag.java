package com.tencent.calvaza.reader.plugin.flyleaf;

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
 * A round portrait on the flyleaf (the "avatar" tag, with its picture in src), drawn by
 * AvatarBitmapElement inline like an img. Read like an iframe's src (IFrameTag); shown as a picture
 * where it cannot be drawn.
 */
public class AvatarTag extends ExtendTag {
    private static final CSS.CSSProperty SRC = createProperty("src");

    public AvatarTag() {
        super(HTMLTags.getImageReplacement(), "avatar", false);
    }

    @Override
    public final CharElement createElement(NodeMeasureContext ctx, CSSMap styles, String tagName, char ch) {
        if (isTag(tagName, this)) {
            String src = (String) styles.get(SRC);
            if (!Strings.isNullOrEmpty(src)) {
                return new AvatarBitmapElement(ctx, src);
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

/*
 * Builds an MPImageElement for img nodes that carry a non-empty data-ratio value. During indexing,
 * onAttribute copies the data-w and data-ratio attributes of image nodes into the node's CSS
 * property values through attrAsStyle. Later, createElement looks up the data-ratio value in the
 * CSSMap to decide whether to build an element from the node's src.
 */
package com.tencent.calvaza.reader.plugin.mp;

import com.google.common.base.Strings;
import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;
import com.tencent.calvaza.reader.parser.epub.Tags;

import java.util.List;

import jodd.lagarto.dom.Node;

public abstract class MPImageTag extends ExtendTag {

    /**
     * Property keys made from attribute names; createElement reads only the ratio, while the width
     * is stored alongside it.
     */
    private static final CSS.CSSProperty sWidth = createProperty("data-w");
    private static final CSS.CSSProperty sRatio = createProperty("data-ratio");

    public MPImageTag() {
        super("[图片]", "mpimg", false);
    }

    @Override
    public final CharElement createElement(NodeMeasureContext context, CSSMap cssMap, String nodeName, char ch) {
        // A node that is not an img, or whose ratio is missing or empty, gets null and no element
        // is built here.
        if (Tags.match(nodeName, HTMLTags.img) && !Strings.isNullOrEmpty((String) cssMap.get(sRatio))) {
            String src = (String) cssMap.get(CSS.Special.SRC);
            return new MPImageElement(context, src);
        }
        return null;
    }

    @Override
    public void onAttribute(EPubIndexer indexer, Node node, List<PropertyValue> cssPropertyValues) {
        // Both attributes are copied only for nodes the indexer reports as images.
        if (indexer.isImage(node)) {
            indexer.attrAsStyle(node, cssPropertyValues, sWidth);
            indexer.attrAsStyle(node, cssPropertyValues, sRatio);
        }
    }
}

/*
 * Maps video nodes to QRVideoElement. onAttribute stores the node's src under the VIDEO property
 * and its poster under a poster property, both passed through EPubIndexer.normalize. createElement
 * then builds the element from the stored poster path, and the stored src is what QRVideoElement
 * reads back when tapped.
 */
package com.tencent.calvaza.reader.plugin.qqreader;

import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

import java.util.List;

import jodd.lagarto.dom.Node;

public abstract class QRVideoTag extends ExtendTag {

    /**
     * Key for the poster path; it lives only in the CSS values written by onAttribute.
     */
    private static final CSS.CSSProperty POSTER = createProperty("poster");

    public QRVideoTag() {
        super("[视频]", "qrvideo", true);
    }

    @Override
    public final CharElement createElement(NodeMeasureContext context, CSSMap cssMap, String nodeName, char ch) {
        // Nodes that are not video get null, so no element is made for them here.
        if (isTag(nodeName, HTMLTags.video)) {
            String src = (String) cssMap.get(POSTER);
            return new QRVideoElement(context, src);
        }
        return null;
    }

    @Override
    public void onAttribute(EPubIndexer indexer, Node node, List<PropertyValue> cssPropertyValues) {
        if (isTag(node.getNodeName(), HTMLTags.video)) {
            // Each value is appended to the node's property list, whether or not the attribute is
            // present.
            cssPropertyValues.add(new PropertyValue(CSS.Special.VIDEO.propertyName(), EPubIndexer.normalize(indexer, node.getAttribute("src"))));
            cssPropertyValues.add(new PropertyValue(POSTER.propertyName(), EPubIndexer.normalize(indexer, node.getAttribute("poster"))));
        }
    }

}

/*
 * Plugs the mpvoice tag into EPUB indexing and layout. While indexing, the tag is written as its
 * holder text and its three attributes are stored as style properties; at layout time
 * createElement reads them back from the CSS map and builds an MPVoiceElement.
 */
package com.tencent.calvaza.reader.plugin.mp;

import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;

import java.util.List;

import jodd.lagarto.dom.Node;
import jodd.lagarto.Tag;

/**
 * 音频标签：
 * <mpvoice voice_encode_fileid="..." name="..." play_length="..."></mpvoice>
 */
public abstract class MPVoiceTag extends ExtendTag {
    /**
     * Properties made from attribute names, so attrAsStyle can carry the attribute values through
     * the CSS map to createElement.
     */
    private final static CSS.CSSProperty MPVOICE_SRC = createProperty("voice_encode_fileid");
    private final static CSS.CSSProperty MPVOICE_NAME = createProperty("name");
    private final static CSS.CSSProperty MPVOICE_LENGTH = createProperty("play_length");

    public MPVoiceTag () {
        super("[音频]", "mpvoice", false);
        holder = "\uF106";
    }

    @Override
    public void onTag(final EPubIndexer context, final Tag tag) {
        context.write(holder());
    }

    @Override
    public void onAttribute(final EPubIndexer indexer, Node node, List<PropertyValue> out) {
        // Only nodes named mpvoice have their attributes copied; other nodes are ignored.
        if (tagName().equals(node.getNodeName())) {
            indexer.attrAsStyle(node, out, MPVOICE_SRC);
            indexer.attrAsStyle(node, out, MPVOICE_NAME);
            indexer.attrAsStyle(node, out, MPVOICE_LENGTH);
        }
    }

    @Override
    public final CharElement createElement(NodeMeasureContext context, CSSMap map, String tagName, char ch) {
        // Other tags get null.
        if (isTag(tagName, this)) {
            String src = (String) map.get(MPVOICE_SRC);
            String name = (String) map.get(MPVOICE_NAME);
            String length = (String) map.get(MPVOICE_LENGTH);
            return new MPVoiceElement(src, name, length);
        }
        return null;
    }
}

/*
 * Extends the EPUB indexer for iframe tags. The src and data-src attributes are copied into the
 * node's styles, the tag's placeholder is written into the indexed text, and a matching
 * placeholder later becomes an IFrameElement. src is preferred, and data-src is used when src is
 * null or empty.
 */
package com.tencent.calvaza.reader.plugin.iframe;

import com.google.common.base.Strings;
import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.EPubIndexer;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

import java.util.List;

import jodd.lagarto.Tag;
import jodd.lagarto.dom.Node;

public abstract class IFrameTag extends ExtendTag {
    private static final CSS.CSSProperty SRC=createProperty("src");
    private static final CSS.CSSProperty DATA_SRC=createProperty("data-src");
    public IFrameTag() {
        super("[\u5e27\u6846]","iframe",true);
    }

    @Override public final CharElement createElement(NodeMeasureContext ctx, CSSMap styles, String tagName, char ch){
        if(isTag(tagName,HTMLTags.iframe)){
            String src=(String) styles.get(SRC);
            if (Strings.isNullOrEmpty(src)) {
                src = (String) styles.get(DATA_SRC);
            }
            // Nothing is created when src is null or empty and data-src is missing. An empty
            // data-src still yields an element with an empty source.
            if(src!=null){
                return new IFrameElement(ctx,src);
            }
        }
        return null;
    }

    @Override
    public void onAttribute(EPubIndexer cb, Node node, List<PropertyValue> styleWrappers) {
        String tag= node.getNodeName();
        if(isTag(tag,HTMLTags.iframe)){
            // Storing both attributes as style properties lets createElement read them back from
            // the CSSMap.
            cb.attrAsStyle(node,styleWrappers,SRC);
            cb.attrAsStyle(node,styleWrappers,DATA_SRC);
        }
    }

    @Override
    public void onTag(EPubIndexer cb, Tag tag) {
        // The placeholder is written for every tag passed here, without checking its name.
        cb.write(holder());
    }
}

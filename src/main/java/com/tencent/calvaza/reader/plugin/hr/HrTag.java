/*
 * Registers the hr tag as an extension that writes a '-' placeholder. It creates an HrElement for
 * that placeholder only when the tag name matches hr, and returns null for any other name.
 */
package com.tencent.calvaza.reader.plugin.hr;

import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.ExtendTag;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

public abstract class HrTag extends ExtendTag {

    public HrTag() {
        super("-",HTMLTags.hr.tagName(),true);
        index= HTMLTags.hr.index();
    }

    @Override public final CharElement createElement(NodeMeasureContext ctx, CSSMap styles, String tagName, char ch){
        if(isTag(tagName,HTMLTags.hr)){
            return new HrElement(ctx);
        }
        return null;
    }
}

package com.tencent.calvaza.reader.parser.epub;

import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.parser.css.CSSMap;

import java.util.List;

import jodd.lagarto.dom.Node;

/**
 * A tag that EPubIndexer hands to its own handler while it writes a chapter's html out as text:
 * the built-in special tags (img, a, br, link ...) and the plugin tags (ExtendTag), keyed by tag
 * name.
 */
public interface TagParser {
    /**
     * Text met inside the tag; true when the parser took it (and the indexer writes nothing).
     */
    boolean onText(EPubIndexer parser, String text);

    /**
     * Called before the indexer handles the tag; true when the parser handled it all.
     */
    boolean onBeforeTag(EPubIndexer parser, jodd.lagarto.Tag tag);

    /**
     * Called for a starting tag: writes the tag's placeholder text or records what it points to.
     */
    void onTag(EPubIndexer parser, jodd.lagarto.Tag tag);

    /**
     * Turns attributes of the node into style values (e.g. an iframe's src).
     */
    void onAttribute(EPubIndexer parser, Node node, List<PropertyValue> styles);

    /**
     * The element that draws the tag's placeholder character, or null for a plain character.
     */
    CharElement createElement(NodeMeasureContext context, CSSMap styles, String tagName, char ch);
}

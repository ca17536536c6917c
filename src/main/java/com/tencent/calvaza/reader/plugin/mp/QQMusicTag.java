/*
 * Plugs the qqmusic tag into EPUB indexing and layout the same way as MPVoiceTag, but with five
 * attributes. The indexer writes the holder text for the tag, onAttribute stores the attributes as
 * style properties, and createElement reads them back to build a QQMusicElement.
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
 * QQ音乐标签：
 * <qqmusic audiourl="..." music_name="..." play_length="..." musicid="..." mid="..."></qqmusic>
 */
public abstract class QQMusicTag extends ExtendTag {
    /**
     * Each attribute name becomes a CSS property, so its value travels through the CSS map to
     * createElement; onAttribute and createElement must use the same constants.
     */
    private final static CSS.CSSProperty MUSIC_SRC = createProperty("audiourl");
    private final static CSS.CSSProperty MUSIC_NAME = createProperty("music_name");
    private final static CSS.CSSProperty MUSIC_LENGHT = createProperty("play_length");
    private final static CSS.CSSProperty MUSIC_SONG_ID = createProperty("musicid");
    private final static CSS.CSSProperty MUSIC_MID = createProperty("mid");


    public QQMusicTag () {
        super("[音频]", "qqmusic", false);
        holder = "\uF107";
    }

    @Override
    public void onTag(final EPubIndexer context, final Tag tag) {
        context.write(holder());
    }

    @Override
    public void onAttribute(final EPubIndexer indexer, Node node, List<PropertyValue> out) {
        // Only nodes named qqmusic have their attributes copied.
        if (tagName().equals(node.getNodeName())) {
            indexer.attrAsStyle(node, out, MUSIC_SRC);
            indexer.attrAsStyle(node, out, MUSIC_NAME);
            indexer.attrAsStyle(node, out, MUSIC_LENGHT);
            indexer.attrAsStyle(node, out, MUSIC_SONG_ID);
            indexer.attrAsStyle(node, out, MUSIC_MID);
        }
    }

    /**
     * createElement is final, so subclasses cannot change how the element is built.
     */
    @Override
    public final CharElement createElement(NodeMeasureContext context, CSSMap map, String tagName, char ch) {
        // Other tags get null.
        if (isTag(tagName, this)) {
            String src = (String) map.get(MUSIC_SRC);
            String name = (String) map.get(MUSIC_NAME);
            String length = (String) map.get(MUSIC_LENGHT);
            String songId = (String) map.get(MUSIC_SONG_ID);
            String mid = (String) map.get(MUSIC_MID);
            return new QQMusicElement(src, name, length, songId, mid);
        }
        return null;
    }
}

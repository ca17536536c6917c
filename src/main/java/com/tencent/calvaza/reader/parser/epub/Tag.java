package com.tencent.calvaza.reader.parser.epub;

/**
 * A tag the typesetter knows: the HTML tags (HTMLTags) and the tags plugins register (ExtendTag).
 * Tags keeps every tag at its index() and looks it up by tagName().
 */
public interface Tag {
    /** The tag's name as written in the markup. */
    String tagName();

    /** Its place in the Tags table. */
    int index();

    /** Whether the tag starts a block (paragraph-level) element. */
    boolean isBlock();

    /** The placeholder character the tag leaves in the text; empty when it leaves none. */
    String holder();

    /** The text shown for the tag where its content cannot be shown; empty when none. */
    String replacement();
}

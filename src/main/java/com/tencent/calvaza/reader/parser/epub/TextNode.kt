/*
 * Leaf node that accumulates text by appending rather than creating children.
 */
package com.tencent.calvaza.reader.parser.epub

class TextNode : HtmlNode() {
    var text = StringBuilder()

    override fun addText(charSequence: CharSequence) {
        text.append(charSequence)
    }
}

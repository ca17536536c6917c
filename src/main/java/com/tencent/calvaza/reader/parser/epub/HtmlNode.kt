/*
 * Models a parsed HTML tree as first-child and next-sibling links, with TagNode and TextNode as
 * the concrete kinds. The base addText wraps text in a fresh TextNode and attaches it through
 * addChildNode, so a subclass override decides where it lands.
 */
package com.tencent.calvaza.reader.parser.epub

import com.tencent.calvaza.WRApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import okio.BufferedSink
import okio.buffer
import okio.sink

abstract class HtmlNode {
    var child: HtmlNode? = null
    var sibling: HtmlNode? = null
    var parent: TagNode? = null

    var textPos = -1
    var htmlPos = -1

    open fun addChildNode(node: HtmlNode) {
        // The base version replaces any existing child rather than appending; TagNode overrides
        // this to keep a sibling chain.
        child = node
    }

    open fun addText(charSequence: CharSequence) {
        val textNode = TextNode()
        textNode.addText(charSequence)
        addChildNode(textNode)
    }

    private fun blank(level: Int): String {
        val sb = StringBuilder()
        // The range 0..level is inclusive, so level 0 already yields two spaces and each further
        // level adds two more.
        for (i in 0..level) {
            sb.append("  ")
        }
        return sb.toString()
    }

    private fun traverse(node: HtmlNode?, sink: BufferedSink, level: Int) {
        if (node != null) {
            sink.writeString(blank(level), Charset.defaultCharset())
            if (node is TextNode) {
                sink.writeString("text[${node.text}]", Charset.defaultCharset())
                sink.writeString("\n", Charset.defaultCharset())
            } else if (node is TagNode) {
                sink.writeString("tag[${node.tagName}]", Charset.defaultCharset())
                sink.writeString("\n", Charset.defaultCharset())
            }
            // Children are indented one level deeper, while siblings recurse at the same level, so
            // a long sibling chain deepens the call stack.
            traverse(node.child, sink, level + 1)
            traverse(node.sibling, sink, level)
        }
    }

    // Dumps the node tree as indented text into a file in the cache directory.
    fun printTreeInfo() {
        FileOutputStream(
            WRApplicationContext.sharedContext().cacheDir.absolutePath + File.separator +
                "tree_" + System.currentTimeMillis() + ".txt"
        ).sink().buffer().use {
            traverse(this, it, 0)
        }
    }

    companion object {
        fun generateBodyNode(): TagNode {
            return TagNode().also { it.tagName = "body" }
        }
    }
}

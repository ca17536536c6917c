/*
 * Element node whose addChildNode keeps children in insertion order, using newChild as the tail so
 * each append links to the previous child's sibling.
 */
package com.tencent.calvaza.reader.parser.epub

class TagNode : HtmlNode() {
    var tagName: String = ""

    var newChild: HtmlNode? = null

    override fun addChildNode(node: HtmlNode) {
        node.parent = this
        if (null == child) {
            child = node
        } else {
            newChild?.sibling = node
        }
        newChild = node
    }
}

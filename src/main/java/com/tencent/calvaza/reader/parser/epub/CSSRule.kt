/*
 * Selects nodes of a parsed document with a CSS query, then filters them through a predicate. Both
 * setQuery and setNodeRule must be called before findMatchNode, which throws otherwise.
 */
package com.tencent.calvaza.reader.parser.epub

import jodd.csselly.CSSelly
import jodd.lagarto.dom.Document
import jodd.lagarto.dom.Node
import jodd.lagarto.dom.NodeSelector

class CSSRule(val document: Document) {
    private var mQuery: String? = null
    private var mRule: ((Node) -> Boolean)? = null

    fun setQuery(query: String) {
        mQuery = query
    }

    fun setNodeRule(rule: (Node) -> Boolean) {
        mRule = rule
    }

    fun findMatchNode(): List<Node> {
        val query = mQuery ?: throw RuntimeException("query or rule must not null")
        val rule = mRule ?: throw RuntimeException("query or rule must not null")

        val nodes = NodeSelector(document).select(CSSelly.parse(query))
        return nodes.filter(rule)
    }
}

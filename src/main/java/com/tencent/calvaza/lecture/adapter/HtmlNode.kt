/*
 * Models one HTML tag as a node. convertToNodes lowercases a TagInfo's tag name, maps it to a
 * NodeType, and takes the first class list and id from the tag text using MpHelper's regexes. The
 * node keeps the tag's sPos as index and holds the TagInfo itself. isSingleTag reports which tag
 * names count as single tags.
 */
package com.tencent.calvaza.lecture.adapter

class HtmlNode {
    var type = NodeType.UNKONWN
    var classNames: List<String> = emptyList<String>()
    var id = ""
    val childs: List<HtmlNode> = emptyList<HtmlNode>()
    /**
     * Stays MpHelper.NO_POSITION until convertToNodes copies in TagInfo.sPos.
     */
    var index = MpHelper.NO_POSITION
    var info = TagInfo()

    enum class NodeType {
        UNKONWN,
        DIV,
        SPAN,
        P,
        LI,
        UL,
        A,
        SCRIPT,
        LINK,
        IMG,
        STRONG,
        LABEL,
        SECTION,
        CANVAS,
        EM,
        I,
        CONTENT
    }

    override fun toString(): String {
        return "type: $type, classNames: $classNames, id: $id, childs: $childs, index: $index, info: $info"
    }

    companion object {
        fun convertToNodes(tagInfo: TagInfo): HtmlNode {
            val node = HtmlNode()
            val type: NodeType
            // Tags not listed here, such as "h1" or "br", become UNKONWN. The pseudo-tag
            // "_content" maps to CONTENT.
            when (tagInfo.sTag.lowercase()) {
                "p" -> {
                    type = NodeType.P
                }
                "ul" -> {
                    type = NodeType.UL
                }
                "li" -> {
                    type = NodeType.LI
                }
                "a" -> {
                    type = NodeType.A
                }
                "em" -> {
                    type = NodeType.EM
                }
                "div" -> {
                    type = NodeType.DIV
                }
                "img" -> {
                    type = NodeType.IMG
                }
                "label" -> {
                    type = NodeType.LABEL
                }
                "link" -> {
                    type = NodeType.LINK
                }
                "span" -> {
                    type = NodeType.SPAN
                }
                "strong" -> {
                    type = NodeType.STRONG
                }
                "section" -> {
                    type = NodeType.SECTION
                }
                "script" -> {
                    type = NodeType.SCRIPT
                }
                "canvas" -> {
                    type = NodeType.CANVAS
                }
                "i" -> {
                    type = NodeType.I
                }
                "_content" -> {
                    type = NodeType.CONTENT
                }
                else -> {
                    type = NodeType.UNKONWN
                }
            }
            node.type = type
            val classNameMatcher = MpHelper.rclassNames.matcher(tagInfo.s)
            val idMatcher = MpHelper.rId.matcher(tagInfo.s)
            // Only the first match of each regex is used. Group 1 is split on single spaces, so "a
            // b" yields ["a", "", "b"]. With no match, classNames stays empty and id stays as
            // initialized.
            if (classNameMatcher.find()) {
                val classNames = classNameMatcher.group(1)
                node.classNames = classNames.split(" ")
            }
            if (idMatcher.find()) {
                val id = idMatcher.group(1)
                node.id = id
            }
            node.index = tagInfo.sPos
            node.info = tagInfo
            return node
        }

        fun isSingleTag(tag: String): Boolean {
            // Matches exactly and is case-sensitive, unlike convertToNodes, which lowercases
            // first, so "IMG" returns false here.
            when (tag) {
                "img", "br", "link", "meta" -> return true
                else -> return false
            }
        }
    }


}

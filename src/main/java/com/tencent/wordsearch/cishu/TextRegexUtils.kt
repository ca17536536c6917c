/*
 * Turns a dictionary entry's XML into display text plus highlight ranges, returned as a Means.
 * parseWordStr removes collo blocks with a regex and parses the rest with DOM. It then walks from
 * each top-level node's definition children into pinyin and section elements. Each line is
 * appended to one shared StringBuilder, and an index pair is recorded into one shared list as the
 * line is written. WORDS sections go through appendSenses and appendSenseText, while ENGLISH
 * sections go through appendEnglishSenses and appendEnglishSense, which recurses into subsense.
 */
package com.tencent.wordsearch.cishu

import com.tencent.calvaza.reader.plugin.dictionary.cishu.Means
import com.tencent.calvaza.util.WRLog
import java.io.IOException
import java.io.StringReader
import java.util.regex.Pattern
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException

object TextRegexUtils {
    /**
     * Bullet put before sense lines without a posg label; its recorded range runs from its first
     * character to its trailing space, as in (n, n+1).
     */
    const val STR_POINT = "· "
    private const val TAG = "TextRegexUtils"

    /*
     * <collo></collo>标签一般都是这种： <collo type="usg"><quote>The British Council questioned a cross-section of the population aged 10-100.</quote><he>cross-section of: </he><i><b>A_N</b></i></collo>
     * 需要做特殊处理
     * */
    private fun stripCollocations(htmlStr: String) =
            "<collo[^>]*?>[\\s\\S]*?<\\/collo>".toPattern(Pattern.CASE_INSENSITIVE).matcher(htmlStr)
                    .replaceAll("")
                    .trim { it <= ' ' }

    /**
     * Only direct sense element children are rendered; any other child of the section is ignored.
     */
    private fun appendSenses(node: Node, sb: StringBuilder,
                             pinyinIndex: MutableList<Pair<Int, Int>>) {
        node.childNodes.run {
            for (i in 0 until length) {
                val node1 = item(i)
                if (node1.nodeType == Node.ELEMENT_NODE && node1.nodeName == "sense") {
                    appendSenseText(node1, sb, pinyinIndex)
                }
            }
        }
    }

    private fun appendSenseText(node: Node, sb: StringBuilder,
                                pinyinIndex: MutableList<Pair<Int, Int>>) {
        // Joins the text of every child except citation, sub, sup, example, sj and gg. Each piece
        // is trimmed at both ends of whitespace, control characters, slashes and ideographic
        // spaces, then loses inner ASCII spaces, so " /a b/ " becomes "ab".
        val str = StringBuilder()
        node.childNodes.run {
            for (i in 0 until length) {
                val node1 = item(i)
                if (node1.nodeName == "citation" || node1.nodeName == "sub" || node1.nodeName == "sup" || node1.nodeName == "example" || node1.nodeName == "sj" || node1.nodeName == "gg") {
                    continue
                }
                str.append(node1.textContent.trim { it <= ' ' || it == '/' || it == '\u3000' }.replace(" ", ""))
            }
        }
        // A sense that yields no text adds no line and no range.
        if (str.isNotEmpty()) {
            addBr(sb)
            // The range is taken after addBr so it points at the bullet: if sb held "ab", the
            // newline makes its length 3 and the pair is (3, 4).
            pinyinIndex.add(sb.length to sb.length + 1)
            sb.append(STR_POINT)
            sb.append(str)
        }
    }

    /*
     * 纯英文解析
     * */
    private fun appendEnglishSenses(node: Node, sb: StringBuilder,
                                    pinyinIndex: MutableList<Pair<Int, Int>>) {
        // The last posg seen carries over to every later sense or subsense sibling.
        var posg = ""
        node.childNodes.run {
            for (i in 0 until length) {
                val node1 = item(i)
                if (node1.nodeType == Node.ELEMENT_NODE) {
                    when (node1.nodeName) {
                        "posg" -> {
                            posg = (node1.firstChild as Element).getAttribute("value").trim { it <= ' ' }
                        }
                        "subsense", "sense" -> {
                            appendEnglishSense(node1, sb, posg, pinyinIndex)
                        }
                    }
                }
            }
        }
    }

    private fun appendEnglishSense(node: Node, sb: StringBuilder, posg: String,
                                   pinyinIndex: MutableList<Pair<Int, Int>>) {
        var p = posg
        // Predicts where this line will start once addBr adds its newline, which it only does when
        // sb is not blank.
        val offset = sb.length + if (sb.isBlank()) 0 else 1
        val index = StringBuilder()
        val str = StringBuilder()
        node.childNodes.run {
            for (i in 0 until length) {
                val node1 = item(i)
                if (node1.nodeName == "subsense") {
                    // Nested subsense lines are appended to sb right away, ahead of this sense's
                    // own line, using the posg in effect at that point.
                    appendEnglishSense(node1, sb, p, pinyinIndex)
                } else if (node1.nodeName == "posg") {
                    // A posg inside the sense replaces the inherited label for the children after
                    // it.
                    p = (node1.firstChild as Element).getAttribute("value").trim { it <= ' ' }
                } else if (node1.nodeName == "df" || node1.nodeName == "sj" || node1.nodeName == "ge" || node1.nodeName == "gg" || node1.nodeName == "reg" || node1.nodeName == "lg") {
                    str.append(node1.textContent.trim { it <= ' ' || it == '/' || it == '\u3000' }.replace(" ", ""))
                } else if (i == length - 1 && node1.nodeName == "#text") {
                    str.append(node1.textContent.trim { it <= ' ' || it == '/' || it == '\u3000' }.replace(" ", ""))
                }
            }
        }
        if (str.isNotEmpty()) {
            // Without a label the range covers the bullet. With a label "n." at offset 10 the pair
            // is (10, 13), ending on the space after the label.
            if (p.isBlank()) {
                pinyinIndex.add(index.length + offset to offset + index.length + 1)
                index.append(STR_POINT)
            } else {
                pinyinIndex.add(index.length + offset to offset + index.length + p.length)
                index.append(p).append(" ")
            }

            index.append(str)
            addBr(sb)
            sb.append(index)
        }
    }

    fun addBr(sb: StringBuilder) {
        // A newline is added only after existing non-blank text, so the first line of the result
        // starts at index 0.
        if (sb.isNotBlank()) {
            sb.append("\n")
        }
    }

    // Turns off external entities where the parser supports these features
    private fun disableExternalEntities(factory: DocumentBuilderFactory) {
        // setFeature throws ParserConfigurationException for features the parser does not know.
        // Catching it lets parsing continue with the factory's defaults.
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: ParserConfigurationException) {
        }
    }

    /**
     * Only "WORDS" and "ENGLISH" render sections; any other type yields pinyin lines only. On a
     * parse or IO error the error is logged, and whatever text was built so far is still returned.
     */
    fun parseWordStr(xmlStr: String, type: String): Means {
        val sb = StringBuilder()
        val pinyinIndex = mutableListOf<Pair<Int, Int>>()
        // Collocation blocks are removed non-greedily and case-insensitively before parsing, then
        // the result is trimmed.
        val handledStr = stripCollocations(xmlStr)

        try {
            val documentBuilderFactory = DocumentBuilderFactory.newInstance()
            disableExternalEntities(documentBuilderFactory)
            val builder = documentBuilderFactory.newDocumentBuilder()
            val inputSource = InputSource()
            inputSource.characterStream = StringReader(handledStr)
            val doc = builder.parse(inputSource)
            doc.childNodes.run {
                for (i in 0 until length) {
                    val node = item(i)
                    node.childNodes.run {
                        for (j in 0 until length) {
                            val node1 = item(j)
                            if (node1.nodeType == Node.ELEMENT_NODE && node1.nodeName == "definition") {
                                node1.childNodes.run {
                                    for (k in 0 until length) {
                                        val node2 = item(k)
                                        if (node2.nodeType == Node.ELEMENT_NODE) {
                                            if (node2.nodeName == "pinyin") {
                                                node2.childNodes.run {
                                                    if (length > 0) {
                                                        val firstChild = item(0)
                                                        // Only the first child of pinyin supplies the text.
                                                        val pinyin = firstChild.textContent.trim { it <= ' ' }
                                                        addBr(sb)
                                                        // The end value is the index of the last pinyin
                                                        // character: "hǎo" written at index 0 gives (0, 2).
                                                        pinyinIndex.add(
                                                                sb.length to sb.length + pinyin.length - 1)
                                                        sb.append(pinyin)
                                                    }
                                                }
                                            } else if (node2.nodeName == "section") {
                                                if (type == "WORDS") {
                                                    appendSenses(node2, sb, pinyinIndex)
                                                } else if (type == "ENGLISH") {
                                                    appendEnglishSenses(node2, sb, pinyinIndex)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: ParserConfigurationException) {
            WRLog.log(4, TAG, e.message!!)
        } catch (e: SAXException) {
            WRLog.log(4, TAG, e.message!!)
        } catch (e: IOException) {
            WRLog.log(4, TAG, e.message!!)
        }

        // The text and ranges are returned together; the third argument of Means is always null
        // here.
        return Means(sb.toString(), pinyinIndex, null)
    }
}

/*
 * Extracts readable text runs from an HTML fragment with regular expressions and returns them as
 * TTSMpBagMaker.TTSText items. getContent first strips JavaScript script blocks. It then scans the
 * rest three times: for start tags, for end tags, and for text between a '>' and a following '</'.
 * Each match becomes a TagInfo with character offsets. Non-self-closing start tags are paired with
 * end tags of the same name, using NO_POSITION to mark an unpaired end, and tags and texts are
 * turned into HtmlNode objects sorted by index. The returned list holds only the non-blank texts
 * and is empty when the start and end tag counts differ.
 */
package com.tencent.calvaza.lecture.adapter

import android.util.Log
import com.tencent.calvaza.mp.model.TTSMpBagMaker
import java.util.regex.Matcher
import java.util.regex.Pattern

class MpHelper {
    companion object {
        /**
         * Sentinel offset meaning unset: TagInfo starts both positions at it, and an end tag whose
         * sPos still equals it has not been paired yet.
         */
        val NO_POSITION = -1
        /**
         * Group 1 is the tag name, and group 2 is '/' for a self-closing tag such as <br/> and is
         * empty otherwise. End tags never match, because '<' must be followed by a word character
         * or '-'.
         */
        val rStartTag = Pattern.compile("<([-\\w]+).*?(\\/?)>")
        /**
         * Group 1 is the name of a closing tag such as </div>.
         */
        val rEndTag = Pattern.compile("</([-\\w]+)>")
        val rId = Pattern.compile("id=\"([\\w]+)\"?")
        val rclassNames = Pattern.compile("class=\"(.*?)\"")
        /**
         * Group 1 is everything between a '>' and the nearest following '</'. Without DOTALL a
         * match cannot cross a line break, and it may contain nested start tags.
         */
        val rText = Pattern.compile(">(.*?)<\\/")
        /**
         * DOTALL lets a match cover multi-line script bodies. Only script tags whose type
         * attribute is text/javascript match, and the lazy .*? ends each match at the first
         * closing script tag.
         */
        val rScript = Pattern.compile("<script.*?type=\"text\\/javascript\">.*?<\\/script>", Pattern.DOTALL)

        val test = "<script nonce=\"1108352429\" type=\"text/javascript\">\n    var real_show_page_time = +new Date();\n    if (!!window.addEventListener){\n        window.addEventListener(\"load\", function(){\n            window.onload_endtime = +new Date();\n        });\n    }\n\n    \n</script><div id=\"meta_content\" class=\"rich_media_meta_list\" style=\"display: flex; justify-content: flex-start; align-items: center;\">\n                                                                                                            <span class=\"rich_media_meta rich_media_meta_text\">\n                                                        sample_user\n                                                    </span>\n                                                                \n                                        <span class=\"rich_media_meta rich_media_meta_nickname\" id=\"profileBt\">\n                      <a href=\"javascript:void(0);\" id=\"js_name\">\n                        \u5f20\u4e09                      </a>\n                      <div id=\"js_profile_qrcode\" class=\"profile_container\" style=\"display:none;\">\n                          <div class=\"profile_inner\">\n                              <strong class=\"profile_nickname\">\u5f20\u4e09</strong>\n                              <img class=\"profile_avatar\" id=\"js_profile_qrcode_img\" src=\"\" alt=\"\">\n\n                              <p class=\"profile_meta\">\n                              <label class=\"profile_meta_label\">WeChat ID</label>\n                              <span class=\"profile_meta_value\">sample_account</span>\n                              </p>\n\n                              <p class=\"profile_meta\">\n                              <label class=\"profile_meta_label\">About Feature</label>\n                              <span class=\"profile_meta_value\">Android\u6280\u672f\u5206\u4eab\u5e73\u53f0\uff0c\u6bcf\u4e2a\u5de5\u4f5c\u65e5\u90fd\u6709\u4f18\u8d28\u6280\u672f\u6587\u7ae0\u63a8\u9001\u3002\u4f60\u8fd8\u53ef\u4ee5\u5411\u516c\u4f17\u53f7\u6295\u7a3f\uff0c\u5c06\u81ea\u5df1\u603b\u7ed3\u7684\u6280\u672f\u5fc3\u5f97\u5206\u4eab\u7ed9\u5927\u5bb6\u3002</span>\n                              </p>\n                              \n                          </div>\n                          <span class=\"profile_arrow_wrp\" id=\"js_profile_arrow_wrp\">\n                              <i class=\"profile_arrow arrow_out\"></i>\n                              <i class=\"profile_arrow arrow_in\"></i>\n                          </span>\n                      </div>\n                    </span>\n\n\n                    <section id=\"mpa-detail-time\">\n  <span class=\"detail-time\" view-ref=\"detailTimeEl\">2019-06-27 08:00:00</span>\n  <div class=\"tips mpa-hide\">\u7cbe\u786e\u53d1\u6587\u65f6\u95f4\u7531\u58f9\u4f34\u63d0\u4f9b</div>\n</section><em id=\"publish_time\" class=\"rich_media_meta rich_media_meta_text\" style=\"display: none;\">6/27</em>\n\n\n\n\n\n                <div class=\"article-desc-box\">\n    <p class=\"article-desc\">\u624b\u673a\u9605\u8bfb</p>\n    <img class=\"qr-code\" src=\"chrome-extension://ibefaeehajgcpooopoegkifhgecigeeg/assets/imgs/article-gatherer/qrcode.svg\">\n    <div class=\"show-qr mpa-hide\">\n      <span class=\"arrow\"></span>\n      <div class=\"show-qr-code\" view-ref=\"showQrCode\"><canvas width=\"200\" height=\"200\"></canvas></div>\n    </div>\n  </div></div>"

        fun getContent(text: String): List<TTSMpBagMaker.TTSText> {
            // Scripts are removed first so their code is not read as text. All later offsets refer
            // to textLocal, not to the input.
            val textLocal = rScript.matcher(text).replaceAll("")

            val mpRStartTag: Matcher = rStartTag.matcher(textLocal)
            val mpREndTag: Matcher = rEndTag.matcher(textLocal)
            val mpRText: Matcher = rText.matcher(textLocal)
            val startTagInfo: MutableList<TagInfo> = mutableListOf()
            val endTagInfo: MutableList<TagInfo> = mutableListOf()
            val textInfo: MutableList<TagInfo> = mutableListOf()
            while (mpRStartTag.find()) {
                val tagInfo = TagInfo()
                tagInfo.s = mpRStartTag.group(0)

                val isSingleTag = mpRStartTag.group(2)
                tagInfo.sTag = mpRStartTag.group(1)
                // A tag counts as single when it ends with '/>' or when HtmlNode.isSingleTag
                // accepts its name. Single tags need no end tag and are left out of the count
                // check and the pairing.
                tagInfo.isSingleTag = !isSingleTag.isNullOrEmpty() || HtmlNode.isSingleTag(tagInfo.sTag)

                // For now ePos is the end of the start tag itself; pairing later overwrites it for
                // non-single tags.
                tagInfo.sPos = mpRStartTag.start()
                tagInfo.ePos = mpRStartTag.end()

                startTagInfo.add(tagInfo)
                Log.d("MpHelper", "get start tag info : $tagInfo")
            }



            while (mpREndTag.find()) {
                val tagInfo = TagInfo()
                tagInfo.s = mpREndTag.group(0)
                tagInfo.sTag = mpREndTag.group(1)
                tagInfo.isSingleTag = true
                // ePos is the offset of the '<' of the closing tag. sPos stays NO_POSITION until a
                // start tag claims this end tag.
                tagInfo.ePos = mpREndTag.start()

                endTagInfo.add(tagInfo)
                Log.d("MpHelper", "get end tag info : $tagInfo")
            }



            while (mpRText.find()) {
                val tagInfo = TagInfo()
                tagInfo.s = mpRText.group(1)
                tagInfo.sTag = "_content"
                // Example: in "<p>hi</p>" the match ">hi</" runs from 2 to 7, so sPos is 1 and
                // ePos is 5, the '<' of </p>.
                tagInfo.sPos = mpRText.start() - 1
                tagInfo.ePos = mpRText.end() - 2
                // Whitespace-only runs, such as the gaps between indented tags, are dropped; kept
                // text is not trimmed.
                if (!tagInfo.s.isBlank()) {
                    textInfo.add(tagInfo)
                }
            }

            // Every non-single start tag needs exactly one end tag, so unequal counts return an
            // empty result before any pairing or node building.
            if (startTagInfo.filter { !it.isSingleTag }.size != endTagInfo.size) {
                Log.e("MpHelper", "startTag count did not match the endTag count")
                return emptyList()
            }

            // Pair every open tag with the still unpaired end tags of the same name, scanning from the last end tag
            val reversedEndTagInfo = endTagInfo.reversed()
            // Example: for "<div><b></b></div>" the starts are div at 0 and b at 5, and the
            // reversed ends are div (ePos 12) then b (ePos 8). So div gets ePos 12, b gets ePos 8,
            // and each end takes its start's sPos.
            startTagInfo.filter { !it.isSingleTag }.forEachIndexed { _, start ->
                reversedEndTagInfo.forEach { end ->
                    if (start.sTag == end.sTag && end.sPos == NO_POSITION) {
                        end.sPos = start.sPos
                        start.ePos = end.ePos
                    }
                }
            }

            val nodes = mutableListOf<HtmlNode>()
            startTagInfo.forEach {
                nodes.add(HtmlNode.convertToNodes(it))
            }

            textInfo.forEach {
                nodes.add(HtmlNode.convertToNodes(it))
            }



            nodes.sortBy { node -> node.index }

            nodes.forEach {
                Log.d("MpHelper", "get nodes: $it")
            }

            // The result uses textInfo only, so it keeps the match order of rText. Each index is
            // the text's sPos, one less than the offset of its '>' in the script-stripped text.
            val result = ArrayList<TTSMpBagMaker.TTSText>()
            textInfo.forEach {
                result.add(TTSMpBagMaker.TTSText().apply {
                    this.text = it.s
                    index = it.sPos
                })
            }

            return result
        }
    }
}

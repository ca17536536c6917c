/*
 * Maps the JSON field "chapters" onto a nullable list of page images.
 */
package com.tencent.calvaza.comic.domain

import com.alibaba.fastjson.annotation.JSONField

// actually pages
class ComicChapterPreview {
    @JSONField(name = "chapters") var pages: List<ComicImage>? = null
}

/*
 * Maps the JSON key chapters onto pages, a nullable list of comic images.
 */
package com.tencent.calvaza.model.domain

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.comic.domain.ComicImage

class ComicChapterPreview {
    @get:JSONField(name = "chapters")
    @set:JSONField(name = "chapters")
    var pages: List<ComicImage>? = null
}

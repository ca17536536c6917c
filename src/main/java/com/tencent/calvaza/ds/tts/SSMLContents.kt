package com.tencent.calvaza.ds.tts

/**
 * One piece of a parsed SSML string (see parseToSSMLContents): either plain text, or a
 * `<range f=.. e=.. />` tag that stands for the [start, end] html range of the chapter.
 */
sealed interface SSMLContent

/**
 * Plain text between range tags, spoken as it is.
 */
class TextSSMLContent(
    val content: String
) : SSMLContent {
    override fun toString(): String = "TextSSMLContent(content=$content)"
}

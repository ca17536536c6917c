/*
 * Immutable record of a segment's positions, type, two optional SSML strings, sentences and
 * optional hash.
 */
package com.tencent.calvaza.ds.tts

data class SegInfo(
    val offset: Int,
    val start: Int,
    val end: Int,
    val type: Int,
    val ssmlXml: String?,
    val mySsmlXml: String?,
    val ssmlSentence: List<SsmlSentence>,
    val hash: String?,
)

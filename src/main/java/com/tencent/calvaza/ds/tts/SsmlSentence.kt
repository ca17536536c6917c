package com.tencent.calvaza.ds.tts

// SSML的拼音解析结果
data class SsmlSentence(
    // 在ssml中开始的index
    val start: Int,
    // 在ssml中结束（不包含）的index
    val end: Int,
    // 对应拼音
    val pinyin: String,
    // 读出来的句子
    val word: String
) {
}

/*
 * Serializable request for TTS credentials covering the named objects of one book chapter;
 * credentialType defaults to 0.
 */
package com.tencent.calvaza.ds.tts

import kotlinx.serialization.Serializable

@Serializable
data class GetTTSCredentialReq(
    val bookId: String,
    val chapterUid: Int,
    val model: String,
    val objectNames: List<String>,
    val credentialType: Int = 0,
)

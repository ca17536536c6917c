/*
 * Decodes each TTS voice in a book albums response and sends its non-blank pay tip URL to the
 * download channel.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import kotlinx.serialization.json.decodeFromJsonElement

// 把听书音色的付费提示地址交给下载队列
internal suspend fun AlbumService.prepareTtsTipDownloads(resp: GetBookAlbumsResp) {
    resp.ttsVoices.forEach { ttsVoice ->
        val voice = KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(ttsVoice)
        // Voices with no payTip, no tipUrl or a blank URL are skipped.
        voice.payTip?.tipUrl?.takeIf { it.isNotBlank() }?.let { tipUrl ->
            downloadTipChannel.send(tipUrl)
            logger.debug("AlbumService", "syncBookAlbums: prepare download $tipUrl")
        }
    }
}

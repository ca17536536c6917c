/*
 * Models a list of alert voices, each with a voice type, a file name and a download address, and
 * supplies default contents for it. The same four entries exist twice: as a hand-written JSON
 * constant and as objects built by generateDefaultData. generateDefaultDataJsonString encodes
 * those objects with the shared kotlinx JSON instance and logs the result.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.util.WRLog
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString

@Serializable
data class TTSAlertVoiceData(
    val items:List<TTSAlertVoiceItem>
) {
    companion object {
        /**
         * Holds the same four entries, in the same order, as generateDefaultData, so a change to
         * one must be repeated in the other to keep them matching.
         */
        const val defaultDataString: String =
            "{\"items\":[{\"voiceType\":\"tts_valle\",\"voiceFileName\":\"player_alert_tts_valle_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_tts_valle_latest.zip\"},{\"voiceType\":\"tts_valle_caiyu515\",\"voiceFileName\":\"player_alert_tts_valle_caiyu515_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_tts_valle_caiyu515_latest.zip\"},{\"voiceType\":\"chensheng256_vitsb_cn\",\"voiceFileName\":\"player_alert_chensheng256_vitsb_cn_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_chensheng256_vitsb_cn_latest.zip\"},{\"voiceType\":\"tts_valle\",\"voiceFileName\":\"player_alert_zhaoyun256_vitsb_cn_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_zhaoyun256_vitsb_cn_latest.zip\"}]}"

        /**
         * Created once with the companion, so every caller shares this instance; its list is
         * empty, never null.
         */
        val TTSEmptyData: TTSAlertVoiceData = TTSAlertVoiceData(emptyList())

        /**
         * Returns a new list on each call; the fourth entry repeats the first entry's voice type
         * with a different file name, so voice types are not unique keys here.
         */
        fun generateDefaultData(): TTSAlertVoiceData {
            return TTSAlertVoiceData(
                listOf(
                    TTSAlertVoiceItem(
                        "tts_valle",
                        "player_alert_tts_valle_latest",
                        "https://assets.example/app/assets/player/player_alert_tts_valle_latest.zip"
                    ),
                    TTSAlertVoiceItem(
                        "tts_valle_caiyu515",
                        "player_alert_tts_valle_caiyu515_latest",
                        "https://assets.example/app/assets/player/player_alert_tts_valle_caiyu515_latest.zip"
                    ),
                    TTSAlertVoiceItem(
                        "chensheng256_vitsb_cn",
                        "player_alert_chensheng256_vitsb_cn_latest",
                        "https://assets.example/app/assets/player/player_alert_chensheng256_vitsb_cn_latest.zip"
                    ),
                    TTSAlertVoiceItem(
                        "tts_valle",
                        "player_alert_zhaoyun256_vitsb_cn_latest",
                        "https://assets.example/app/assets/player/player_alert_zhaoyun256_vitsb_cn_latest.zip"
                    ),
                )
            )
        }

        fun generateDefaultDataJsonString():String {
            // Any exception thrown while building, encoding or logging is caught and logged, and
            // an empty string is returned instead, so callers must treat "" as a failure.
            return runCatching {
                val generateDefaultData = generateDefaultData()
                val result = KotlinxSerializer.defaultJson.encodeToString(generateDefaultData)
                WRLog.log(4, "TTSAlertVoiceData", "generateDefaultDataJsonString result: $result")
                // The labeled return leaves only the lambda, handing the encoded text to
                // runCatching as its success value.
                return@runCatching result
            }.onFailure {
                WRLog.log(6, "TTSAlertVoiceData", "generateDefaultDataJsonString error: $it")
            }.getOrDefault("")
        }
    }
}

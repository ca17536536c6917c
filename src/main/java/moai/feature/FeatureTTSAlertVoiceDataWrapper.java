/*
 * Defines a string setting keyed FeatureTTSAlertVoiceData in the CONFIG group, whose default is a
 * JSON object holding an items array. Each of its four entries gives a voiceType, a voiceFileName
 * and a voiceOriUrl pointing to a zip archive. In every entry the file name is the archive's base
 * name, for example player_alert_tts_valle_latest and player_alert_tts_valle_latest.zip. Keep the
 * inner quotes escaped when editing so the literal still compiles.
 */
package moai.feature;

import com.tencent.calvaza.ds.tts.FeatureTTSAlertVoiceData;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureTTSAlertVoiceDataWrapper extends StringFeatureWrapper<FeatureTTSAlertVoiceData>
{
    public FeatureTTSAlertVoiceDataWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "FeatureTTSAlertVoiceData",
                "{\"items\":[{\"voiceType\":\"tts_valle\",\"voiceFileName\":\"player_alert_tts_valle_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_tts_valle_latest.zip\"},{\"voiceType\":\"tts_valle_voiceb515\",\"voiceFileName\":\"player_alert_tts_valle_voiceb515_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_tts_valle_voiceb515_latest.zip\"},{\"voiceType\":\"voicec256_vitsb_cn\",\"voiceFileName\":\"player_alert_voicec256_vitsb_cn_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_voicec256_vitsb_cn_latest.zip\"},{\"voiceType\":\"tts_valle\",\"voiceFileName\":\"player_alert_voiced256_vitsb_cn_latest\",\"voiceOriUrl\":\"https://assets.example/app/assets/player/player_alert_voiced256_vitsb_cn_latest.zip\"}]}",
                class_,
                0,
                "TTS语音播报数据",
                Groups.CONFIG);
    }

    /**
     * The body is empty, so nothing is indexed here.
     */
    @Override
    protected void initializeIndex()
    {
    }
}

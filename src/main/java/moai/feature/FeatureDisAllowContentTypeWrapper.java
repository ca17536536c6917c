/*
 * Declares the string feature check_audio_type in the CONFIG group, defaulting to the MIME type
 * "text/html" for audio download checks.
 */
package moai.feature;

import com.tencent.calvaza.audio.FeatureDisAllowContentType;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureDisAllowContentTypeWrapper extends StringFeatureWrapper<FeatureDisAllowContentType> {
    public FeatureDisAllowContentTypeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "check_audio_type", "text/html", cls, 0, "音频下载检查类型", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}

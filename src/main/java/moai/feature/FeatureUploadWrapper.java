/*
 * Binds the "audio_upload" integer feature, default 0, to the given storage and type in the config
 * group.
 */
package moai.feature;

import com.tencent.calvaza.audio.FeatureUpload;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureUploadWrapper extends IntFeatureWrapper<FeatureUpload> {
    public FeatureUploadWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "audio_upload", 0, cls, 0, "音频上传配置", Groups.CONFIG);
    }

    /**
     * Adds no index setup.
     */
    @Override
    protected final void initializeIndex() {
    }
}

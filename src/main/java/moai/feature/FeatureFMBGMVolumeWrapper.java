/*
 * Declares the integer config feature "fm_bgm_volume" with default 30, passing the storage and
 * feature class to IntFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureFMBGMVolume;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureFMBGMVolumeWrapper extends IntFeatureWrapper<FeatureFMBGMVolume> {

    public FeatureFMBGMVolumeWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "fm_bgm_volume", 30, clazz, 0, "FM BGM 音量配置", Groups.CONFIG);
    }

    @Override
    protected final void initializeIndex() {
    }
}

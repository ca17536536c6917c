/*
 * Declares the boolean feature audio_widget_use_system_style in the FEATURE group, on by default,
 * controlling whether the audiobook widget uses the system style.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAudioWidgetUseSystemStyle;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAudioWidgetUseSystemStyleWrapper extends BooleanFeatureWrapper {
    public FeatureAudioWidgetUseSystemStyleWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "audio_widget_use_system_style", true, cls, "控制听书Widget是否启用系统样式", Groups.FEATURE, false);
    }

    protected FeatureAudioWidgetUseSystemStyle createInstance(boolean value) {
        return null;
    }
}

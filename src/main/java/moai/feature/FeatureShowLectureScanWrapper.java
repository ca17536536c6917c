/*
 * Binds a final BooleanFeatureWrapper subclass to the key "lecture_show_scan", filed under
 * Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShowLectureScan;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShowLectureScanWrapper extends BooleanFeatureWrapper {

    public FeatureShowLectureScanWrapper(FeatureStorage storage, Class klass) {
        // Passes storage and klass through unchanged alongside the constant key, literal false,
        // label, group and trailing false flag.
        super(storage, "lecture_show_scan", false, klass, "讲书扫一扫上传音频", Groups.FEATURE, false);
    }

    @Override
    protected FeatureShowLectureScan createInstance(boolean useFeature) {
        return null;
    }
}

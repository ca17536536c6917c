/*
 * Declares the FeatureImportPhonePic switch, keyed "import_phone_pic" in group FEATURE, passing
 * true as the first boolean and false as the last.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureImportPhonePic;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureImportPhonePicWrapper extends BooleanFeatureWrapper {
    public FeatureImportPhonePicWrapper(FeatureStorage storage, Class cls) {
        super(storage, "import_phone_pic", true, cls, "导入引导手机图片", Groups.FEATURE, false);
    }

    /**
     * Returns null for both flag values, so no instance is created.
     */
    @Override
    protected FeatureImportPhonePic createInstance(boolean z) {
        return null;
    }
}

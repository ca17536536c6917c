/*
 * Binds a final BooleanFeatureWrapper subclass to the key "showArticleShare", filed under
 * Groups.CONFIG, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureShowArticleBookShare;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShowArticleBookShareWrapper extends BooleanFeatureWrapper {

    public FeatureShowArticleBookShareWrapper(FeatureStorage storage, Class klass) {
        // Passes storage and klass through unchanged alongside the constant key, literal false,
        // label, group and trailing false flag.
        super(storage, "showArticleShare", false, klass, "文集需求", Groups.CONFIG, false);
    }

    @Override
    protected FeatureShowArticleBookShare createInstance(boolean useFeature) {
        return null;
    }
}

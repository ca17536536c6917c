/*
 * Binds a final BooleanFeatureWrapper subclass to the key "winwin_use_h5", filed under
 * Groups.CONFIG, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.winwin.FeatureWinWinUseH5;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureWinWinUseH5Wrapper extends BooleanFeatureWrapper {

    public FeatureWinWinUseH5Wrapper(FeatureStorage storage, Class klass) {
        // Passes the literal false after the key, followed by a label, Groups.CONFIG and false.
        super(storage, "winwin_use_h5", false, klass, "赠一得一界面用H5", Groups.CONFIG, false);
    }

    @Override
    protected FeatureWinWinUseH5 createInstance(boolean useFeature) {
        return null;
    }
}

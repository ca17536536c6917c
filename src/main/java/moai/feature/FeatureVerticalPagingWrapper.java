package moai.feature;

import com.tencent.calvaza.feature.FeatureVerticalPaging;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether SettingFragment shows the page turn type row (TurnTypeFragment, with its "new" marker).
 * On by default: the row and its screen are part of the settings.
 */
public final class FeatureVerticalPagingWrapper extends BooleanFeatureWrapper {

    public FeatureVerticalPagingWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "vertical_paging", true, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureVerticalPaging createInstance(boolean value) {
        return null;
    }
}

package moai.feature;

import com.tencent.calvaza.feature.FeatureUseNewPageContainer;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether the horizontal reader uses ViewPagerContainer instead of PageContainer (BaseReaderLayout).
 * Off by default: PageContainer.
 */
public final class FeatureUseNewPageContainerWrapper extends BooleanFeatureWrapper {

    public FeatureUseNewPageContainerWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "use_new_page_container", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureUseNewPageContainer createInstance(boolean value) {
        return null;
    }
}

package moai.feature;

import com.tencent.calvaza.feature.ShowTimelineMPInfo;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether official-account article items show the account name with the month date and book id
 * (TimelineMpRecommendView, BookDetailMPArticleItemView). Off by default: the name only.
 */
public final class ShowTimelineMPInfoWrapper extends BooleanFeatureWrapper {

    public ShowTimelineMPInfoWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "show_timeline_mp_info", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected ShowTimelineMPInfo createInstance(boolean value) {
        return null;
    }
}

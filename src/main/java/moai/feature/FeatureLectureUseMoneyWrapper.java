package moai.feature;

import com.tencent.calvaza.lecture.FeatureLectureUseMoney;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether lectures are paid with the deposited balance only, the gift balance not counting
 * (LectureBuyDialogFragment). Off by default: the whole balance counts.
 */
public final class FeatureLectureUseMoneyWrapper extends BooleanFeatureWrapper {

    public FeatureLectureUseMoneyWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "lecture_use_money", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureLectureUseMoney createInstance(boolean value) {
        return null;
    }
}

/*
 * Declares the boolean feature doddle_mode_need_member in the CONFIG group, on by default,
 * labelled as whether the mode needs membership.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureDoddleModeNeedMember;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureDoddleModeNeedMemberWrapper extends BooleanFeatureWrapper {
    public FeatureDoddleModeNeedMemberWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "doddle_mode_need_member", true, cls, "涂鸦模式是否需要会员", Groups.CONFIG, false);
    }

    protected FeatureDoddleModeNeedMember createInstance(boolean value) {
        return null;
    }
}

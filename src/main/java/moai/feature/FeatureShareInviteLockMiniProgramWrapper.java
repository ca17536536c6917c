/*
 * Defines the boolean feature keyed "share_invite_lock_mp". It passes false as the value, a
 * description, the FEATURE group and a false closing flag to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureShareInviteLockMiniProgramWrapper extends BooleanFeatureWrapper {
    public FeatureShareInviteLockMiniProgramWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "share_invite_lock_mp", false, signEncodedClass, "分享邀请朋友解锁到微信使用小程序", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null regardless of the flag, so no typed object is built.
     */
    @Override
    protected com.tencent.calvaza.feature.invitefriend.FeatureShareInviteLockMiniProgram createInstance(boolean newValue) {
        return null;
    }
}

/*
 * Binds an IntFeatureWrapper typed to InviteFriendReward to the key "invite_friend_reward" under
 * Groups.FEATURE, with fixed integer arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.InviteFriendReward;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class InviteFriendRewardWrapper extends IntFeatureWrapper<InviteFriendReward> {
    /**
     * Constructs the wrapper.
     *
     * @param storage the storage of the feature
     */
    public InviteFriendRewardWrapper(FeatureStorage storage, Class klass) {
        // Passes the integer 3 after the key and 0 after klass.
        super(storage, "invite_friend_reward", 3, klass, 0, "邀请朋友奖励无限卡天数", Groups.FEATURE);
    }

    /**
     * Overridden with an empty body, so this wrapper performs no index setup of its own.
     */
    @Override
    protected void initializeIndex() {
    }
}

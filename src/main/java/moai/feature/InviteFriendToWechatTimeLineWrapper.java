/*
 * Binds a final BooleanFeatureWrapper subclass to the key "invite_friend_to_wechat_timeline",
 * filed under Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.InviteFriendToWechatTimeLine;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class InviteFriendToWechatTimeLineWrapper extends BooleanFeatureWrapper {
    public InviteFriendToWechatTimeLineWrapper(FeatureStorage storage, Class klass) {
        // Passes the literal false after the key, then a label, Groups.FEATURE and a trailing
        // false.
        super(storage, "invite_friend_to_wechat_timeline", false, klass, "邀请朋友分享到朋友圈", Groups.FEATURE, false);
    }

    @Override
    protected InviteFriendToWechatTimeLine createInstance(boolean useFeature) {
        return null;
    }
}

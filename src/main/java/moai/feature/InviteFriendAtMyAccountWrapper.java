package moai.feature;

import com.tencent.calvaza.account.fragment.MyAccountFragment;
import com.tencent.calvaza.feature.InviteFriendAtMyAccount;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The invite-friend entry on the account screen: true builds MyAccountFragment.InviteFriendAtMyAccountOn
 * (adds the item that opens InviteFriendFragment and logs its showing), false builds
 * InviteFriendAtMyAccountOff (no item). On by default: the entry and its screen are part of the app.
 */
public final class InviteFriendAtMyAccountWrapper extends BooleanFeatureWrapper {

    public InviteFriendAtMyAccountWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "invite_friend_at_my_account", true, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected InviteFriendAtMyAccount createInstance(boolean value) {
        if (value) {
            return new MyAccountFragment.InviteFriendAtMyAccountOn();
        } else {
            return new MyAccountFragment.InviteFriendAtMyAccountOff();
        }
    }
}

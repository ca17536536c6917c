/*
 * Declares the boolean feature "about_bonus" (default false, group NONE, last boolean argument
 * true), whose value selects an implementation object.
 */
package moai.feature;

import com.tencent.calvaza.account.fragment.SettingFragment;
import com.tencent.calvaza.feature.Bonus;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class BonusWrapper extends BooleanFeatureWrapper {

    public BonusWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "about_bonus", false, proxy, "彩蛋",
                Groups.NONE, true);
    }

    /**
     * true gives a new SettingFragment.BonusOn and false a new BonusOff on each call.
     */
    @Override
    protected Bonus createInstance(boolean value) {
        if (value) {
            return new SettingFragment.BonusOn();
        } else {
            return new SettingFragment.BonusOff();
        }
    }
}

/*
 * Declares the boolean feature cleaner_book_switch in the CONFIG group, on by default, acting as
 * the book cache cleaning switch.
 */
package moai.feature;

import com.tencent.calvaza.clean.FeatureBookCleanerSwitch;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureBookCleanerSwitchWrapper extends BooleanFeatureWrapper {
    public FeatureBookCleanerSwitchWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "cleaner_book_switch", true, cls, "书籍缓存清理开关", Groups.CONFIG, false);
    }

    protected FeatureBookCleanerSwitch createInstance(boolean value) {
        return null;
    }
}

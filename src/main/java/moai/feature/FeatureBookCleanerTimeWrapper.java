/*
 * Declares the integer feature cleaner_book_switch_time in CONFIG; its label gives minutes, so the
 * default 1440 is one day.
 */
package moai.feature;

import com.tencent.calvaza.clean.FeatureBookCleanerTime;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureBookCleanerTimeWrapper extends IntFeatureWrapper<FeatureBookCleanerTime> {
    public FeatureBookCleanerTimeWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "cleaner_book_switch_time", 1440, cls, 0, "书籍缓存清理周期(分钟)", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}

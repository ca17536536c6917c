/*
 * Declares the integer feature cleaner_book_least_count in CONFIG, default 100, labelled as the
 * number of leading cached books left uncleaned.
 */
package moai.feature;

import com.tencent.calvaza.clean.FeatureBookCleanerLeastCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureBookCleanerLeastCountWrapper extends IntFeatureWrapper<FeatureBookCleanerLeastCount> {
    public FeatureBookCleanerLeastCountWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "cleaner_book_least_count", 100, cls, 0, "书籍缓存前多少本不清理", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}

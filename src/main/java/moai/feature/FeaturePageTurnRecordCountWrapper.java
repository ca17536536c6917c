/*
 * Declares the int setting "page_turn_record_count" in CONFIG with default 5, described as the
 * number of consecutive page turns needed to record a precise position.
 */
package moai.feature;

import com.tencent.calvaza.book.FeaturePageTurnRecordCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePageTurnRecordCountWrapper extends IntFeatureWrapper<FeaturePageTurnRecordCount> {
    public FeaturePageTurnRecordCountWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "page_turn_record_count", 5, featureClazz, 0, "记录精度位置需要连续翻页次数", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

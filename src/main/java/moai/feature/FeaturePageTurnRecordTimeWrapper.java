/*
 * Declares the int setting "page_turn_record_time" in CONFIG with default 2, described as the
 * single-page reading time needed to record a precise position.
 */
package moai.feature;

import com.tencent.calvaza.book.FeaturePageTurnRecordTime;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePageTurnRecordTimeWrapper extends IntFeatureWrapper<FeaturePageTurnRecordTime> {
    public FeaturePageTurnRecordTimeWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "page_turn_record_time", 2, featureClazz, 0, "记录精度位置需要单页阅读时长", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

/*
 * Declares the integer feature readingRemindSpace in the DEBUG group, defaulting to 3600, with two
 * mapped values that match the count argument 2.
 */
package moai.feature;

import com.tencent.calvaza.book.feature.ContinuedReadTimeLimit;
import com.tencent.calvaza.book.feature.ReadTimeLimit30;
import com.tencent.calvaza.book.feature.ReadTimeLimit3600;

import moai.feature.wrapper.IntFeatureWrapper;

public final class ContinuedReadTimeLimitWrapper extends IntFeatureWrapper<ContinuedReadTimeLimit> {
    public ContinuedReadTimeLimitWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "readingRemindSpace", 3600, cls, 2, "连续阅读提醒时间", Groups.DEBUG);
    }

    protected void initializeIndex() {
        // Value 30 takes slot 0 and value 3600 takes slot 1, so the default selects
        // ReadTimeLimit3600.
        mapIndex(30, 0, ReadTimeLimit30.class);
        mapIndex(3600, 1, ReadTimeLimit3600.class);
    }
}

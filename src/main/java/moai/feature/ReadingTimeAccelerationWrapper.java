package moai.feature;

import com.tencent.calvaza.book.feature.Accelerate1;
import com.tencent.calvaza.book.feature.Accelerate10;
import com.tencent.calvaza.book.feature.Accelerate100;
import com.tencent.calvaza.book.feature.ReadingTimeAcceleration;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * Debug multiplier of the reported reading time. The stored value is the multiplier: 1, 10 and 100
 * map to Accelerate1, Accelerate10 and Accelerate100. The default 1 counts the time as it is.
 */
public final class ReadingTimeAccelerationWrapper extends IntFeatureWrapper<ReadingTimeAcceleration> {

    public ReadingTimeAccelerationWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "reading_time_acceleration", 1, proxy, 3, "",
                Groups.DEBUG);
    }

    @Override
    protected void initializeIndex() {
        mapIndex(1, 0, Accelerate1.class);
        mapIndex(10, 1, Accelerate10.class);
        mapIndex(100, 2, Accelerate100.class);
    }
}

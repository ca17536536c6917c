/*
 * Declares the FeatureHttpReadTimeOut integer setting, keyed "http_read_timeout" in group CONFIG,
 * with 10 and then 0 passed upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureHttpReadTimeOut;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureHttpReadTimeOutWrapper extends IntFeatureWrapper<FeatureHttpReadTimeOut> {
    public FeatureHttpReadTimeOutWrapper(FeatureStorage storage, Class cls) {
        super(storage, "http_read_timeout", 10, cls, 0, "http读取超时时间", Groups.CONFIG);
    }

    /**
     * The empty body adds no index setup for this setting.
     */
    @Override
    protected void initializeIndex() {
    }
}

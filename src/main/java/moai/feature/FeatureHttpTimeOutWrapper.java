/*
 * Declares the FeatureHttpTimeOut integer setting, keyed "http_timeout" in group CONFIG, with 10
 * and then 0 passed upward.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureHttpTimeOut;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureHttpTimeOutWrapper extends IntFeatureWrapper<FeatureHttpTimeOut> {
    public FeatureHttpTimeOutWrapper(FeatureStorage storage, Class cls) {
        super(storage, "http_timeout", 10, cls, 0, "http连接/读取超时时间", Groups.CONFIG);
    }

    /**
     * The empty override leaves index setup undone here.
     */
    @Override
    protected void initializeIndex() {
    }
}

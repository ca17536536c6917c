/*
 * Declares the int feature "connect_timeout_report" with default 2 * 1000 = 2000, a 0 fourth
 * argument and group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureConnectTimeOutReport;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureConnectTimeOutReportWrapper extends IntFeatureWrapper<FeatureConnectTimeOutReport> {

    public FeatureConnectTimeOutReportWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "connect_timeout_report", 2 * 1000, proxy, 0, "connect time上报",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}

/*
 * Boolean feature in the PERFORMANCE group, key "tcp_optimization", that turns the flag into a
 * TCPOptimization instance.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.TCPOptimization;
import com.tencent.calvaza.feature.network.TcpNoDelay;
import com.tencent.calvaza.feature.network.TcpNoDelayOff;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class TCPOptimizationWrapper extends BooleanFeatureWrapper {

    public TCPOptimizationWrapper(final FeatureStorage storage,
                                  Class featureType) {
        super(storage, "tcp_optimization", false, featureType, "TCP优化", Groups.PERFORMANCE, false);
    }

    @Override
    protected TCPOptimization createInstance(boolean enabled) {
        // true builds TcpNoDelay and false builds TcpNoDelayOff, so both states produce an object.
        return enabled ? new TcpNoDelay() : new TcpNoDelayOff();
    }
}

/*
 * Registers an integer debug feature under the key "endpoint" that chooses among four
 * ServiceEndPoint classes. The constructor passes the key, a display label and the DEBUG group to
 * IntFeatureWrapper, and initializeIndex supplies the table of number pairs and classes that the
 * base class receives.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.Beta;
import com.tencent.calvaza.feature.network.IpV6State;
import com.tencent.calvaza.feature.network.NoLoginState;
import com.tencent.calvaza.feature.network.Official;
import com.tencent.calvaza.feature.network.ServiceEndPoint;

import moai.feature.wrapper.IntFeatureWrapper;

public final class ServiceEndPointWrapper extends IntFeatureWrapper<ServiceEndPoint> {

    public ServiceEndPointWrapper(final FeatureStorage storage,
                                   Class featureType) {
        super(storage, "endpoint", 0, featureType,
                4, "切换请求环境", Groups.DEBUG);
    }

    @Override
    protected void initializeIndex() {
        // Beta and Official swap their two numbers, while NoLoginState and IpV6State use the same
        // number in both positions.
        mapIndex(1, 0, Beta.class);
        mapIndex(0, 1, Official.class);
        mapIndex(2, 2, NoLoginState.class);
        mapIndex(3, 3, IpV6State.class);
    }

}

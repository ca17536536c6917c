package moai.feature;

import com.tencent.calvaza.feature.network.Https;
import com.tencent.calvaza.feature.network.HttpsOff;
import com.tencent.calvaza.feature.network.HttpsOn;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The scheme of the service addresses: true builds HttpsOn ("https", "http" under the NoLoginState
 * endpoint), false builds HttpsOff ("http"). On by default; WRService turns it off for NoLoginState.
 */
public final class HttpsWrapper extends BooleanFeatureWrapper {

    public HttpsWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "https", true, proxy, "",
                Groups.DEBUG, false);
    }

    @Override
    protected Https createInstance(boolean value) {
        if (value) {
            return new HttpsOn();
        } else {
            return new HttpsOff();
        }
    }
}

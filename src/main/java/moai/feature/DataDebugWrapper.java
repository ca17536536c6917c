/*
 * Declares the boolean feature "data_debug_model" with default false in group DEBUG, last boolean
 * argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.DataDebug;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class DataDebugWrapper extends BooleanFeatureWrapper {

    public DataDebugWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "data_debug_model", false, proxy, "数据Debug模式",
                Groups.DEBUG, false);
    }

    /**
     * Returns null whatever the value, so no implementation is built.
     */
    @Override
    protected DataDebug createInstance(boolean value) {
        return null;
    }
}

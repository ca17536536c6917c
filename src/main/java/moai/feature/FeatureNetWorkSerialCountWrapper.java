/*
 * Defines the int setting keyed "retrofit_serial_count", with 30 as its value, 0 as the extra
 * argument and the CONFIG group.
 */
package moai.feature;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureNetWorkSerialCountWrapper extends IntFeatureWrapper<com.tencent.calvaza.feature.network.FeatureNetWorkSerialCount> {
    public FeatureNetWorkSerialCountWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "retrofit_serial_count", 30, signEncodedClass, 0, "network serial", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty, so the 30 stands alone with no index-to-class mappings.
     */
    @Override
    protected void initializeIndex() {

    }
}

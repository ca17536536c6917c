package moai.feature;

import com.tencent.calvaza.app.aidl.FeatureAIDLDB;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureAIDLDBWrapper extends BooleanFeatureWrapper {

    /**
     * The key "aidl_db" and its default are written new (no caller or neighbour names them): on by default, as the
     * live com.tencent.calvaza.aidl.DBDataManager uses the bound service without any switch.
     */
    public FeatureAIDLDBWrapper(FeatureStorage storage, Class klass) {
        super(storage, "aidl_db", true, klass, "", Groups.FEATURE, false);
    }

    @Override
    protected FeatureAIDLDB createInstance(boolean useFeature) {
        return null;
    }
}

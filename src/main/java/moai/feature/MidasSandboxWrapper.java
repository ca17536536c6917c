/*
 * Binds a final BooleanFeatureWrapper subclass to the key "midas_sandbox", filed under
 * Groups.FEATURE, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.MidasSandbox;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class MidasSandboxWrapper extends BooleanFeatureWrapper {

    public MidasSandboxWrapper(FeatureStorage storage, Class klass) {
        // Passes the literal false after the key; storage and klass are forwarded unchanged.
        super(storage, "midas_sandbox", false, klass, "米大师沙箱支付", Groups.FEATURE, false);
    }

    @Override
    protected MidasSandbox createInstance(boolean useFeature) {
        return null;
    }
}

/*
 * Defines the boolean setting keyed "ReviewOptimization" in the DEBUG group, with false as the
 * value passed to the superclass. It is the only boolean wrapper shown whose createInstance builds
 * real objects.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureReviewOptimizationWrapper extends BooleanFeatureWrapper {
    public FeatureReviewOptimizationWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "ReviewOptimization", false, signEncodedClass, "想法DB速度优化", moai.feature.Groups.DEBUG, false);
    }

    @Override
    protected com.tencent.calvaza.feature.FeatureReviewOptimization createInstance(boolean newValue) {
        // A true value selects the On implementation.
        if (newValue) {
            return new com.tencent.calvaza.feature.ReviewOptimizationImp.ReviewOptimizationOn();
        }
        // Any false value falls through to the Off implementation, so this method never returns
        // null.
        return new com.tencent.calvaza.feature.ReviewOptimizationImp.ReviewOptimizationOff();
    }
}

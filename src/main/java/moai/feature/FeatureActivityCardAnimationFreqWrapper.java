/*
 * Declares the integer config feature "activity_page_animation_freq" with default 7, passing the
 * storage and feature class through to IntFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureActivityCardAnimationFreq;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureActivityCardAnimationFreqWrapper extends IntFeatureWrapper<FeatureActivityCardAnimationFreq> {

    public FeatureActivityCardAnimationFreqWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "activity_page_animation_freq", 7, clazz, 0, "无限场前端动画引导间隔", Groups.CONFIG);
    }

    @Override
    protected final void initializeIndex() {
    }
}

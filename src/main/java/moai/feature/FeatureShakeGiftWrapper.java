/*
 * Declares the integer feature "shake_gift_show" in the feature group with default 7, backed by
 * the given storage and class.
 */
package moai.feature;

import com.tencent.calvaza.gift.FeatureShakeGift;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureShakeGiftWrapper extends IntFeatureWrapper<FeatureShakeGift> {

    public FeatureShakeGiftWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "shake_gift_show", 7, clazz, 0, "摇手机获得礼包", Groups.FEATURE);
    }

    @Override
    protected final void initializeIndex() {
    }
}

/*
 * Defines a boolean switch keyed show_auto_buy, false by default in the FEATURE group. It is typed
 * by FeatureShowAutoBuyDialog from the book feature package.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureShowAutoBuyDialog;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureShowAutoBuyDialogWrapper extends BooleanFeatureWrapper
{
    public FeatureShowAutoBuyDialogWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "show_auto_buy",
                false,
                class_,
                "开启弹窗",
                Groups.FEATURE,
                false);
    }

    /**
     * defaultValue is ignored, and the result is always null.
     */
    @Override
    protected FeatureShowAutoBuyDialog createInstance(boolean defaultValue)
    {
        return null;
    }
}

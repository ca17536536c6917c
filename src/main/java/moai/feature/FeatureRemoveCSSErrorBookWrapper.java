/*
 * Defines a boolean switch keyed remove_error_css, off by default and grouped under CONFIG. Its
 * feature type, FeatureRemoveCSSErrorBook, comes from the translate package.
 */
package moai.feature;

import com.tencent.calvaza.translate.FeatureRemoveCSSErrorBook;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureRemoveCSSErrorBookWrapper extends BooleanFeatureWrapper
{
    public FeatureRemoveCSSErrorBookWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "remove_error_css",
                false,
                class_,
                "删除错误繁体书",
                Groups.CONFIG,
                false);
    }

    /**
     * Returns null whatever defaultValue holds, so this wrapper creates no instance.
     */
    @Override
    protected FeatureRemoveCSSErrorBook createInstance(boolean defaultValue)
    {
        return null;
    }
}

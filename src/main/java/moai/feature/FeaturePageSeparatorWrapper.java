/*
 * Declares the DEBUG boolean setting "page_separator", off by default and described as a vertical
 * page separator line, and maps its runtime value to a FeaturePageSeparator object.
 */
package moai.feature;

import com.tencent.calvaza.feature.debug.FeaturePageSeparator;
import com.tencent.calvaza.reader.container.pageview.PageView;

import moai.feature.wrapper.BooleanFeatureWrapper;
import moai.proxy.Reflections;

public final class FeaturePageSeparatorWrapper extends BooleanFeatureWrapper {
    public FeaturePageSeparatorWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "page_separator", false, featureClazz, "竖排页面分隔线", Groups.DEBUG, false);
    }

    @Override
    protected FeaturePageSeparator createInstance(boolean runtimeValue) {
        // A true value yields a new PageView.PageSeparatorOn, while false falls back to whatever
        // Reflections.defaults builds for the FeaturePageSeparator type.
        if (runtimeValue) {
            return new PageView.PageSeparatorOn();
        }
        return Reflections.defaults(FeaturePageSeparator.class);
    }
}

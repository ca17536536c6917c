/*
 * Declares the boolean feature "HTML_CARD_TEST" with default false in group DEBUG, last boolean
 * argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureHtmlCardTest;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHtmlCardTestWrapper extends BooleanFeatureWrapper {

    public FeatureHtmlCardTestWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "HTML_CARD_TEST", false, proxy, "html卡片开启测试",
                Groups.DEBUG, false);
    }

    /**
     * Returns null for either value, so no implementation object is produced.
     */
    @Override
    protected FeatureHtmlCardTest createInstance(boolean value) {
        return null;
    }
}

/*
 * Declares the boolean feature "discover_book_store" with default false in group CONFIG, last
 * boolean argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureBookStoreColor;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureBookStoreColorWrapper extends BooleanFeatureWrapper {

    public FeatureBookStoreColorWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "discover_book_store", false, proxy, "发现页书城颜色",
                Groups.CONFIG, false);
    }

    /**
     * Returns null for both values, so no implementation object is created.
     */
    @Override
    protected FeatureBookStoreColor createInstance(boolean value) {
        return null;
    }
}

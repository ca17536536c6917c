/*
 * Binds an IntFeatureWrapper typed to ShowShelfSearch to the key "show_shelf_search" under
 * Groups.FEATURE.
 */
package moai.feature;

import com.tencent.calvaza.feature.ShowShelfSearch;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class ShowShelfSearchWrapper extends IntFeatureWrapper<ShowShelfSearch> {
    public ShowShelfSearchWrapper(FeatureStorage storage, Class klass) {
        // Passes the integer 10 after the key and 0 after klass.
        super(storage, "show_shelf_search", 10, klass, 0, "显示书架搜索按钮", Groups.FEATURE);
    }

    /**
     * Overridden with an empty body, so no index setup runs here.
     */
    @Override
    protected void initializeIndex() {
    }
}

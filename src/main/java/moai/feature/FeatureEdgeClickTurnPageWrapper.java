/*
 * Declares the boolean feature edge_click_turn_page in the CONFIG group, on by default, so edge
 * taps are handled as page turns first.
 */
package moai.feature;

import com.tencent.calvaza.reader.container.touchHandler.FeatureEdgeClickTurnPage;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureEdgeClickTurnPageWrapper extends BooleanFeatureWrapper {
    public FeatureEdgeClickTurnPageWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "edge_click_turn_page", true, cls, "开启边缘点击优先翻页", Groups.CONFIG, false);
    }

    protected FeatureEdgeClickTurnPage createInstance(boolean value) {
        return null;
    }
}

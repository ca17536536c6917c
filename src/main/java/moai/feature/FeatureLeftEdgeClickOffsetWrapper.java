/*
 * Declares the FeatureLeftEdgeClickOffset integer setting for the reader touch handler, keyed
 * "left_edge_click_offset" in group CONFIG, with 42 and then 0.
 */
package moai.feature;

import com.tencent.calvaza.reader.container.touchHandler.FeatureLeftEdgeClickOffset;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureLeftEdgeClickOffsetWrapper extends IntFeatureWrapper<FeatureLeftEdgeClickOffset> {
    public FeatureLeftEdgeClickOffsetWrapper(FeatureStorage storage, Class cls) {
        super(storage, "left_edge_click_offset", 42, cls, 0, "左侧边缘点击范围", Groups.CONFIG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}

/*
 * Defines an integer setting keyed right_edge_click_offset with a default of 62 in the CONFIG
 * group. It is tied to FeatureRightEdgeClickOffset in the touch handler package.
 */
package moai.feature;

import com.tencent.calvaza.reader.container.touchHandler.FeatureRightEdgeClickOffset;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureRightEdgeClickOffsetWrapper extends IntFeatureWrapper<FeatureRightEdgeClickOffset>
{
    public FeatureRightEdgeClickOffsetWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "right_edge_click_offset",
                62,
                class_,
                0,
                "右侧边缘点击范围",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so it adds nothing for this key.
     */
    @Override
    protected void initializeIndex()
    {
    }
}

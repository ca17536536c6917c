/*
 * Defines an integer setting keyed shelf_max_count with a default of 500 in the FEATURE group. It
 * is typed by FeatureShelfMaxCount from the bookshelf model package.
 */
package moai.feature;

import com.tencent.calvaza.bookshelf.model.FeatureShelfMaxCount;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureShelfMaxCountWrapper extends IntFeatureWrapper<FeatureShelfMaxCount>
{
    public FeatureShelfMaxCountWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "shelf_max_count",
                500,
                class_,
                0,
                "书架上限",
                Groups.FEATURE);
    }

    /**
     * Left as a no-op.
     */
    @Override
    protected void initializeIndex()
    {
    }
}

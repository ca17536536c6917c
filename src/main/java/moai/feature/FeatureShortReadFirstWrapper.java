/*
 * Defines a string setting keyed short_read_first_line with a fixed Chinese default text in the
 * CONFIG group. It pairs with the short_read_second_line setting.
 */
package moai.feature;

import com.tencent.calvaza.reader.util.FeatureShortReadFirst;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShortReadFirstWrapper extends StringFeatureWrapper<FeatureShortReadFirst>
{
    public FeatureShortReadFirstWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "short_read_first_line",
                "借阅中 · MD到期",
                class_,
                0,
                "限时畅读第一行提示",
                Groups.CONFIG);
    }

    /**
     * No-op override, so nothing is indexed.
     */
    @Override
    protected void initializeIndex()
    {
    }
}

/*
 * Defines a string setting keyed short_read_second_line in the CONFIG group, the companion of
 * short_read_first_line. Its default is a Chinese sentence.
 */
package moai.feature;

import com.tencent.calvaza.reader.util.FeatureShortReadSecond;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureShortReadSecondWrapper extends StringFeatureWrapper<FeatureShortReadSecond>
{
    public FeatureShortReadSecondWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "short_read_second_line",
                "借阅期间可免费阅读本书",
                class_,
                0,
                "限时畅读第二行提示",
                Groups.CONFIG);
    }

    /**
     * Empty, so nothing happens here.
     */
    @Override
    protected void initializeIndex()
    {
    }
}

/*
 * Declares the boolean feature reader_highlight_email in the FEATURE group, off by default,
 * labelled as highlighting email addresses while reading.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureHighLightMail;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHighLightMailWrapper extends BooleanFeatureWrapper {
    public FeatureHighLightMailWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "reader_highlight_email", false, cls, "阅读中高亮邮件地址", Groups.FEATURE, false);
    }

    protected FeatureHighLightMail createInstance(boolean value) {
        return null;
    }
}

/*
 * Declares the FeatureHighLightReadingBookTitle switch as a boolean feature. It is keyed
 * "reader_highlight_book" in group FEATURE, and false is passed for both boolean constructor
 * arguments.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureHighLightReadingBookTitle;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHighLightReadingBookTitleWrapper extends BooleanFeatureWrapper {
    public FeatureHighLightReadingBookTitleWrapper(FeatureStorage storage, Class cls) {
        super(storage, "reader_highlight_book", false, cls, "阅读中高亮书名", Groups.FEATURE, false);
    }

    /**
     * Returns null for either flag value, so no feature object is built here.
     */
    @Override
    protected FeatureHighLightReadingBookTitle createInstance(boolean z) {
        return null;
    }
}

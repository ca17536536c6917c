package moai.feature;

import com.tencent.calvaza.feature.book.ReviewSummary;
import com.tencent.calvaza.reader.cursor.WRReaderCursorImpl;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * How a highlight's text is summed up: 0 maps to WRReaderCursorImpl.ReplaceByString (the range as
 * given, placeholders replaced), 1 to ReplaceByContext (a collapsed range widens to the text around
 * it). The default 0 keeps the range as selected.
 */
public final class ReviewSummaryWrapper extends IntFeatureWrapper<ReviewSummary> {

    public ReviewSummaryWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "review_summary", 0, proxy, 2, "",
                Groups.FEATURE);
    }

    @Override
    protected void initializeIndex() {
        mapIndex(0, 0, WRReaderCursorImpl.ReplaceByString.class);
        mapIndex(1, 1, WRReaderCursorImpl.ReplaceByContext.class);
    }
}

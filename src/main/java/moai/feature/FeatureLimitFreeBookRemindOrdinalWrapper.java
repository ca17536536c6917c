package moai.feature;

import com.tencent.calvaza.feature.FeatureLimitFreeBookRemindOrdinal;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * From which call on the limited-free book push tip shows (PayService); zero or less never shows it.
 * The default 0 is PayService's own default for remindOrdinal.
 */
public final class FeatureLimitFreeBookRemindOrdinalWrapper extends IntFeatureWrapper<FeatureLimitFreeBookRemindOrdinal> {

    public FeatureLimitFreeBookRemindOrdinalWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "limit_free_book_remind_ordinal", 0, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

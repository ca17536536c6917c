package moai.feature;

import com.tencent.calvaza.feature.FeatureUpdateBookInfoReload;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether WRReaderCursorImpl.updateBookInfo also calls back on the main thread. Off by default: the
 * callback runs off the main thread only.
 */
public final class FeatureUpdateBookInfoReloadWrapper extends BooleanFeatureWrapper {

    public FeatureUpdateBookInfoReloadWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "update_book_info_reload", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureUpdateBookInfoReload createInstance(boolean value) {
        return null;
    }
}

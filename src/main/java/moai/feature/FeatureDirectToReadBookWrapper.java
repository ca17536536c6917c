package moai.feature;

import com.tencent.calvaza.feature.FeatureDirectToReadBook;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether BookEntrance opens books sold by chapter straight in the reader (uploaded books always are).
 * Off by default.
 */
public final class FeatureDirectToReadBookWrapper extends BooleanFeatureWrapper {

    public FeatureDirectToReadBookWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "direct_to_read_book", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureDirectToReadBook createInstance(boolean value) {
        return null;
    }
}

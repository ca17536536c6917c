/*
 * Declares the boolean feature book_mark_pos_sign in the DEBUG group, off by default, labelled as
 * the bookmark position marker.
 */
package moai.feature;

import com.tencent.calvaza.feature.book.FeatureBookMarkPosSign;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureBookMarkPosSignWrapper extends BooleanFeatureWrapper {
    public FeatureBookMarkPosSignWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "book_mark_pos_sign", false, cls, "书签位置标识", Groups.DEBUG, false);
    }

    protected FeatureBookMarkPosSign createInstance(boolean value) {
        return null;
    }
}

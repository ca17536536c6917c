/*
 * Binds a final BooleanFeatureWrapper subclass to the key "preload_shelf_lecture", filed under
 * Groups.PRELOAD, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.PreloadLectureBookContent;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class PreloadLectureBookContentWrapper extends BooleanFeatureWrapper {

    public PreloadLectureBookContentWrapper(FeatureStorage storage, Class klass) {
        // Passes the literal true after the key and Groups.PRELOAD as the group.
        super(storage, "preload_shelf_lecture", true, klass, "预加载书架讲书", Groups.PRELOAD, false);
    }

    @Override
    protected PreloadLectureBookContent createInstance(boolean useFeature) {
        return null;
    }
}

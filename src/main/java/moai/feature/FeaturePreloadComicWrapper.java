/*
 * Declares the string setting "preload_comic_count" in CONFIG, whose default is a JSON object of
 * four integer counts, described as the comic preload count configuration.
 */
package moai.feature;

import com.tencent.calvaza.book.preload.FeaturePreloadComic;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeaturePreloadComicWrapper extends StringFeatureWrapper<FeaturePreloadComic> {
    public FeaturePreloadComicWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "preload_comic_count", "{\"bw\":2,\"cw\":6,\"bm\":1,\"cm\":2}", featureClazz, 0, "漫画预加载数量配置", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

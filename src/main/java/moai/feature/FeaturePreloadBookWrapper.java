/*
 * Declares the string setting "preload_book_count" in CONFIG, whose default is a JSON object of
 * six integer counts, described as the preload count configuration for ordinary books.
 */
package moai.feature;

import com.tencent.calvaza.book.preload.FeaturePreloadBook;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeaturePreloadBookWrapper extends StringFeatureWrapper<FeaturePreloadBook> {
    public FeaturePreloadBookWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "preload_book_count", "{\"bw\":20,\"cw\":5,\"cws\":2,\"bm\":10,\"cm\":5,\"cms\":2}", featureClazz, 0, "普通书预加载数量配置", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

/*
 * Binds an IntFeatureWrapper typed to FeatureWXShareBitmapLimit to the key "wx_share_bitmap_limit"
 * under Groups.CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureWXShareBitmapLimit;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureWXShareBitmapLimitWrapper extends IntFeatureWrapper<FeatureWXShareBitmapLimit> {

    /**
     * Constructs the wrapper.
     * @param storage the storage of the feature
     */
    public FeatureWXShareBitmapLimitWrapper(FeatureStorage storage, Class klass) {
        // The integer argument is written as 64 * 1024, a compile-time constant of 65536; klass is
        // followed by 0.
        super(storage, "wx_share_bitmap_limit", 64 * 1024, klass, 0, "微信分享缩略图大小限制", Groups.CONFIG);
    }

    /**
     * Overridden with an empty body, so this wrapper performs no index setup of its own.
     */
    @Override
    protected void initializeIndex() {
    }
}

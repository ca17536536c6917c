/*
 * Declares the int setting "need_log_image_size" in the CONFIG group; initializeIndex does
 * nothing.
 */
package moai.feature;

import com.tencent.calvaza.feature.imgloader.FeatureNeedLogImageSize;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureNeedLogImageSizeWrapper extends IntFeatureWrapper<FeatureNeedLogImageSize> {
    public FeatureNeedLogImageSizeWrapper(FeatureStorage storage, Class featureClazz) {
        // 5 * 1024 * 1024 is 5,242,880, and the description says only images larger than this get
        // logged when loaded.
        super(storage, "need_log_image_size", 5 * 1024 * 1024, featureClazz, 0, "加载图片时，大于此大小的图片才会打日志", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

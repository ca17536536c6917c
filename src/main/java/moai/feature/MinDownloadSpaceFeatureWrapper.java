package moai.feature;

import com.tencent.calvaza.offline.model.MinDownloadSpaceFeature;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The free bytes the app's files directory must keep before offline downloads and preloads start
 * (OfflineService, PreloadManager, initUpdateCheckAccount). The default is the 100M that PreloadManager's
 * log names.
 */
public final class MinDownloadSpaceFeatureWrapper extends IntFeatureWrapper<MinDownloadSpaceFeature> {

    public MinDownloadSpaceFeatureWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "min_download_space", 100 * 1024 * 1024, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

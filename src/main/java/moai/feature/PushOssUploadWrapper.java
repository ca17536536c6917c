package moai.feature;

import com.tencent.calvaza.push.NotifyService;
import com.tencent.calvaza.push.feature.PushOssUpload;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * How often a push uploads the oss log (NotifyHelper): 0 maps to NotifyService.PushOssOneDay, 1 to
 * NotifyService.PushOssOneHour. The default 0 uploads at most once a day.
 */
public final class PushOssUploadWrapper extends IntFeatureWrapper<PushOssUpload> {

    public PushOssUploadWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "push_oss_upload", 0, proxy, 2, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
        mapIndex(0, 0, NotifyService.PushOssOneDay.class);
        mapIndex(1, 1, NotifyService.PushOssOneHour.class);
    }
}

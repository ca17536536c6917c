/*
 * Declares the FeatureMinPageNoticeProgress integer setting, keyed "min_page_notice_progress" in
 * group FEATURE, with 40 and then 0. Its label starts with a space.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureMinPageNoticeProgress;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeatureMinPageNoticeProgressWrapper extends IntFeatureWrapper<FeatureMinPageNoticeProgress> {
    public FeatureMinPageNoticeProgressWrapper(FeatureStorage storage, Class cls) {
        super(storage, "min_page_notice_progress", 40, cls, 0, " 最小页码提示", Groups.FEATURE);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}

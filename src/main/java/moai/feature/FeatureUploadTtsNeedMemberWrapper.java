package moai.feature;

import com.tencent.calvaza.feature.FeatureUploadTtsNeedMember;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether listening to uploaded books (TTS) needs a paying member card. On by default, as every caller
 * assumes when the switch cannot be read.
 */
public final class FeatureUploadTtsNeedMemberWrapper extends BooleanFeatureWrapper {

    public FeatureUploadTtsNeedMemberWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "upload_tts_need_member", true, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureUploadTtsNeedMember createInstance(boolean value) {
        return null;
    }
}

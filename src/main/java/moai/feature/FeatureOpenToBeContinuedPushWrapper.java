package moai.feature;

import com.tencent.calvaza.util.pushopen.FeatureOpenToBeContinuedPush;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The JSON of the push-open guide's title and text for books to be continued (SysPushOpenGuide). Empty
 * by default: nothing is configured (fastjson reads empty text as null, so no guide is shown until a
 * value is set; text that fails to parse falls back to the built-in message).
 */
public final class FeatureOpenToBeContinuedPushWrapper extends StringFeatureWrapper<FeatureOpenToBeContinuedPush> {

    public FeatureOpenToBeContinuedPushWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "open_to_be_continued_push", "", proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

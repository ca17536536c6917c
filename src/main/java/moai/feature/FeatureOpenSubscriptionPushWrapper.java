package moai.feature;

import com.tencent.calvaza.util.pushopen.FeatureOpenSubscriptionPush;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The JSON of the push-open guide's title and text for subscribed books (SysPushOpenGuide). Empty by
 * default: nothing is configured (fastjson reads empty text as null, so no guide is shown until a
 * value is set; text that fails to parse falls back to the built-in message).
 */
public final class FeatureOpenSubscriptionPushWrapper extends StringFeatureWrapper<FeatureOpenSubscriptionPush> {

    public FeatureOpenSubscriptionPushWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "open_subscription_push", "", proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

/*
 * Declares the string feature "invite_exchange_url" with a fixed share link as default, a 0 fourth
 * argument and group CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.exchange.model.FeatureExChangeShareUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureExChangeShareUrlWrapper extends StringFeatureWrapper<FeatureExChangeShareUrl> {

    public FeatureExChangeShareUrlWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "invite_exchange_url", "http://share.example/invite", proxy, 0, "换书币及邀请好友url",
                Groups.CONFIG);
    }

    /**
     * Overridden as a no-op, so this wrapper does no index setup.
     */
    @Override
    protected void initializeIndex() {
    }
}

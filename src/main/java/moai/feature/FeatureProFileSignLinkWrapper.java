package moai.feature;

import com.tencent.calvaza.profile.FeatureProFileSignLink;

import moai.feature.wrapper.StringFeatureWrapper;

/**
 * The comma-separated vids (optionally in parentheses) whose profile signature may show links
 * (ProfileUIHelper). Empty by default: no signature shows links.
 */
public final class FeatureProFileSignLinkWrapper extends StringFeatureWrapper<FeatureProFileSignLink> {

    public FeatureProFileSignLinkWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "pro_file_sign_link", "", proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}

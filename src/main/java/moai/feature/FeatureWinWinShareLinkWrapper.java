/*
 * Binds a final BooleanFeatureWrapper subclass to the key "winwin_share_link", filed under
 * Groups.CONFIG, with an instance hook that builds no object.
 */
package moai.feature;

import com.tencent.calvaza.feature.winwin.FeatureWinWinShareLink;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureWinWinShareLinkWrapper extends BooleanFeatureWrapper {
    public FeatureWinWinShareLinkWrapper(FeatureStorage storage, Class klass) {
        // Passes the literal true after the key; storage and klass are forwarded unchanged, the
        // rest constant.
        super(storage, "winwin_share_link", true, klass, "赠一得一分享到朋友圈是否采用链接", Groups.CONFIG, false);
    }

    @Override
    protected FeatureWinWinShareLink createInstance(boolean useFeature) {
        return null;
    }
}

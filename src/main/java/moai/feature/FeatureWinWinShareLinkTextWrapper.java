/*
 * Binds a StringFeatureWrapper typed to FeatureWinWinShareLinkText to the key
 * "winwin_share_link_text" under Groups.CONFIG, supplying a fixed URL string.
 */
package moai.feature;

import com.tencent.calvaza.feature.winwin.FeatureWinWinShareLinkText;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureWinWinShareLinkTextWrapper extends StringFeatureWrapper<FeatureWinWinShareLinkText> {

    /**
     * Constructs the wrapper.
     *
     * @param storage the storage of the feature
     */
    public FeatureWinWinShareLinkTextWrapper(FeatureStorage storage, Class klass) {
        // The URL literal ends in a slash and is passed after the key; the integer 0 follows
        // klass, as in the int wrappers.
        super(storage, "winwin_share_link_text", "https://share.example/page/campaign/zydy/", klass, 0, "赠一得一分享到朋友圈采用链接时的URL", Groups.CONFIG);
    }

    /**
     * Overridden with an empty body, so this wrapper performs no index setup of its own.
     */
    @Override
    protected void initializeIndex() {
    }
}

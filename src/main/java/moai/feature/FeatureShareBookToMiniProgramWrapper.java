package moai.feature;

import com.tencent.calvaza.feature.FeatureShareBookToMiniProgram;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether a normal book is shared to a WeChat friend as a mini program card instead of a web page
 * (BookDetailShareAction, ShareToWechat). Off by default: the web page link is shared.
 */
public final class FeatureShareBookToMiniProgramWrapper extends BooleanFeatureWrapper {

    public FeatureShareBookToMiniProgramWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "share_book_to_mini_program", false, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureShareBookToMiniProgram createInstance(boolean value) {
        return null;
    }
}

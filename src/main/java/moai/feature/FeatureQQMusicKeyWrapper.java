/*
 * Defines the string setting keyed "qqmusic_key" in the CONFIG group. Its text is the literal
 * "YOUR_QQMUSIC_KEY", passed on unchanged.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureQQMusicKeyWrapper extends StringFeatureWrapper<com.tencent.calvaza.mp.FeatureQQMusicKey> {
    public FeatureQQMusicKeyWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "qqmusic_key", "YOUR_QQMUSIC_KEY", signEncodedClass, 0, "QQMusic的Key", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty, so there are no index-to-class mappings.
     */
    @Override
    protected void initializeIndex() {

    }
}

/*
 * Defines the string setting keyed "qqmusic_appId" in the CONFIG group. Its text is the literal
 * "YOUR_QQMUSIC_APP_ID", which this class passes on unchanged.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureQQMusicAppIdWrapper extends StringFeatureWrapper<com.tencent.calvaza.mp.FeatureQQMusicAppId> {
    public FeatureQQMusicAppIdWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "qqmusic_appId", "YOUR_QQMUSIC_APP_ID", signEncodedClass, 0, "QQMusic的AppId", moai.feature.Groups.CONFIG);
    }

    /**
     * Maps no indexes, which matches the 0 given above.
     */
    @Override
    protected void initializeIndex() {

    }
}

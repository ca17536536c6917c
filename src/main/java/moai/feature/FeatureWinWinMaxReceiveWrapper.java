/*
 * Binds an IntFeatureWrapper typed to FeatureWinWinMaxReceive, from the winwin package, to the key
 * "winwinGiftMaxReceive" under Groups.CONFIG.
 */
package moai.feature;

import com.tencent.calvaza.feature.winwin.FeatureWinWinMaxReceive;

import moai.feature.wrapper.IntFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureWinWinMaxReceiveWrapper extends IntFeatureWrapper<FeatureWinWinMaxReceive> {

    /**
     * Constructs the wrapper.
     *
     * @param storage the storage of the feature
     */
    public FeatureWinWinMaxReceiveWrapper(FeatureStorage storage, Class klass) {
        // Passes the integer 2 after the key and 0 after klass; storage and klass are forwarded
        // unchanged.
        super(storage, "winwinGiftMaxReceive", 2, klass, 0, "赠一得一同一朋友最多领取数量", Groups.CONFIG);
    }

    /**
     * Overridden with an empty body, so this wrapper performs no index setup of its own.
     */
    @Override
    protected void initializeIndex() {
    }
}

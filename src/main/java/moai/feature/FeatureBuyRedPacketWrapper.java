package moai.feature;

import com.tencent.calvaza.feature.FeatureBuyRedPacket;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * Whether BookDetailPayAction shows the red packet share tips after a purchase that came with red
 * packets. On by default: the tips show whenever the server sends packets (packetNum above 0).
 */
public final class FeatureBuyRedPacketWrapper extends BooleanFeatureWrapper {

    public FeatureBuyRedPacketWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "buy_red_packet", true, proxy, "",
                Groups.FEATURE, false);
    }

    @Override
    protected FeatureBuyRedPacket createInstance(boolean value) {
        return null;
    }
}

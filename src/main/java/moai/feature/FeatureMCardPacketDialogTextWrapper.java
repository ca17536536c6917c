/*
 * Defines the string setting keyed "mCardpacket_share_dialog_txt" in the CONFIG group. Its text
 * contains the "%1$d" placeholder, which String.format with an int argument such as 3 would
 * replace with "3".
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureMCardPacketDialogTextWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.redpacket.FeatureMCardPacketDialogText> {
    public FeatureMCardPacketDialogTextWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "mCardpacket_share_dialog_txt", "获得%1$d张无限卡赠送权益", signEncodedClass, 0, "购书赠送无限卡Dialog的文案", moai.feature.Groups.CONFIG);
    }
    
    /**
     * Empty, so this string setting has no index mappings.
     */
    @Override
    protected void initializeIndex() {

    }
}

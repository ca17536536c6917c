/*
 * Registers the boolean feature redpacket_share_link in the CONFIG group with a default of true;
 * createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLink;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureRedPacketShareLinkWrapper extends BooleanFeatureWrapper<FeatureRedPacketShareLink> {
  public FeatureRedPacketShareLinkWrapper(final FeatureStorage storage, final Class cls) {
    super(storage, "redpacket_share_link", true, cls, "购书红包分享到朋友圈是否采用链接", Groups.CONFIG, false);
  }

  @Override
  protected final FeatureRedPacketShareLink createInstance(final boolean z) {
    return null;
  }
}

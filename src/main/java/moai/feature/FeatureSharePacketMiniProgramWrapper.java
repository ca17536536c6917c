/*
 * Registers the boolean feature share_red_packet_mp in the FEATURE group with a default of false,
 * unlike the CONFIG flags beside it.
 */
package moai.feature;

import com.tencent.calvaza.feature.redpacket.FeatureSharePacketMiniProgram;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureSharePacketMiniProgramWrapper extends BooleanFeatureWrapper<FeatureSharePacketMiniProgram> {
  public FeatureSharePacketMiniProgramWrapper(final FeatureStorage storage, final Class cls) {
    super(storage, "share_red_packet_mp", false, cls, "分享购书书币红包到微信使用小程序", Groups.FEATURE, false);
  }

  @Override
  protected final FeatureSharePacketMiniProgram createInstance(final boolean z) {
    // Ignores z and builds no typed instance.
    return null;
  }
}

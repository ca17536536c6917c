/*
 * Registers the string feature stored under redpacket_share_link_text, with a URL default, a 0
 * argument and the CONFIG group; initializeIndex is left empty.
 */
package moai.feature;

import com.tencent.calvaza.feature.redpacket.FeatureRedPacketShareLinkText;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureRedPacketShareLinkTextWrapper extends StringFeatureWrapper<FeatureRedPacketShareLinkText> {
  public FeatureRedPacketShareLinkTextWrapper(final FeatureStorage storage, final Class cls) {
    super(storage, "redpacket_share_link_text", "https://reader.example/wrpage/campaign/redpacket/", cls, 0, "购书红包分享到朋友圈采用链接时的URL", Groups.CONFIG);
  }

  @Override
  protected final void initializeIndex() {
  }
}

package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * String switch under the key "redpacket_share_link_text", "https://reader.example/wrpage/campaign/redpacket/" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureRedPacketShareLinkTextWrapper; read it with Features.get(FeatureRedPacketShareLinkText::class.java).
 */
interface FeatureRedPacketShareLinkText : Feature

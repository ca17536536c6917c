package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * Boolean switch under the key "redpacket_share_link", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureRedPacketShareLinkWrapper; read it with Features.get(FeatureRedPacketShareLink::class.java).
 */
interface FeatureRedPacketShareLink : Feature

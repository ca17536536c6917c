package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * Boolean switch under the key "share_red_packet_mp", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureSharePacketMiniProgramWrapper; read it with Features.get(FeatureSharePacketMiniProgram::class.java).
 */
interface FeatureSharePacketMiniProgram : Feature

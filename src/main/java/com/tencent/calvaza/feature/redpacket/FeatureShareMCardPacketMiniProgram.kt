package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * Boolean feature under the key "share_m_card_mp", true by default: key, default and values come from its
 * wrapper, moai.feature.FeatureShareMCardPacketMiniProgramWrapper; read it with Features.get(FeatureShareMCardPacketMiniProgram::class.java).
 */
interface FeatureShareMCardPacketMiniProgram : Feature

package com.tencent.calvaza.feature.redpacket

import moai.feature.Feature

/**
 * Boolean switch under the key "exchange_weibi_mp", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureTimeExchangeMiniProgramWrapper; read it with Features.get(FeatureTimeExchangeMiniProgram::class.java).
 */
interface FeatureTimeExchangeMiniProgram : Feature

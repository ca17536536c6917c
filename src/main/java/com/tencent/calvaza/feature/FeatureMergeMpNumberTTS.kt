package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "feature_log_segment", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMergeMpNumberTTSWrapper; read it with Features.get(FeatureMergeMpNumberTTS::class.java).
 */
interface FeatureMergeMpNumberTTS : Feature

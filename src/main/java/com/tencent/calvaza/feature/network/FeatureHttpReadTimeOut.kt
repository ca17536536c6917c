package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Int switch under the key "http_read_timeout", 10 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureHttpReadTimeOutWrapper; read it with Features.get(FeatureHttpReadTimeOut::class.java).
 */
interface FeatureHttpReadTimeOut : Feature

package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Int switch under the key "http_timeout", 10 by default: key, default and values come from
 * its wrapper, moai.feature.FeatureHttpTimeOutWrapper; read it with Features.get(FeatureHttpTimeOut::class.java).
 */
interface FeatureHttpTimeOut : Feature

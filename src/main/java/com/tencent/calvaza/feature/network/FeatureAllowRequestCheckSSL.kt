package com.tencent.calvaza.feature.network

import moai.feature.Feature

/**
 * Boolean switch under the key "allow_request_check_ssl", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureAllowRequestCheckSSLWrapper; read it with Features.get(FeatureAllowRequestCheckSSL::class.java).
 */
interface FeatureAllowRequestCheckSSL : Feature

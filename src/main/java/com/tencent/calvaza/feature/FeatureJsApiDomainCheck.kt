package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "jsapi_domain_check", true by default: key, default and values come from
 * its wrapper, moai.feature.FeatureJsApiDomainCheckWrapper; read it with Features.get(FeatureJsApiDomainCheck::class.java).
 */
interface FeatureJsApiDomainCheck : Feature

package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "reactNativeErrorReport", true by default: key, default and values come from its
 * wrapper, moai.feature.FeatureReactReportErrorWrapper; read it with Features.get(FeatureReactReportError::class.java).
 */
interface FeatureReactReportError : Feature

package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean feature under the key "local_dictionary", false by default: key, default and values come from its
 * wrapper, moai.feature.FeatureLocalDictionaryWrapper; read it with Features.get(FeatureLocalDictionary::class.java).
 */
interface FeatureLocalDictionary : Feature

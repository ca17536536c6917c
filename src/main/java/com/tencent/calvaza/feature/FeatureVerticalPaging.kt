package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Switch read with Features.get(FeatureVerticalPaging::class.java). moai.feature holds no wrapper for it (no
 * key or default is declared), so Features answers for it only once one is registered.
 */
interface FeatureVerticalPaging : Feature

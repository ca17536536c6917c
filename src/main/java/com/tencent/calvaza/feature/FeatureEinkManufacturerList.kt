package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "einkManufacturerList", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureEinkManufacturerListWrapper; read it with Features.get(FeatureEinkManufacturerList::class.java).
 */
interface FeatureEinkManufacturerList : Feature

package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * String switch under the key "mobileManufacturerList", "" by default: key, default and values come from
 * its wrapper, moai.feature.FeatureMobileManufacturerListWrapper; read it with Features.get(FeatureMobileManufacturerList::class.java).
 */
interface FeatureMobileManufacturerList : Feature

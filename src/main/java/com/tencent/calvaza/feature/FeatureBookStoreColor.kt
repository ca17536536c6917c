package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "discover_book_store", false by default: key, default and values come from
 * its wrapper, moai.feature.FeatureBookStoreColorWrapper; read it with Features.get(FeatureBookStoreColor::class.java).
 */
interface FeatureBookStoreColor : Feature

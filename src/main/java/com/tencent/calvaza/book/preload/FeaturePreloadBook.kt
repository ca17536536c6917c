package com.tencent.calvaza.book.preload

import moai.feature.Feature

/**
 * String setting "preload_book_count": a JSON object of how many ordinary books and chapters to preload on Wi-Fi and on mobile data.
 * Key, default and values come from its wrapper, moai.feature.FeaturePreloadBookWrapper; read it with
 * Features.get(FeaturePreloadBook::class.java).
 */
interface FeaturePreloadBook : Feature

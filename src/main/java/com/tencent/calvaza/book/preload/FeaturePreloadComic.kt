package com.tencent.calvaza.book.preload

import moai.feature.Feature

/**
 * String setting "preload_comic_count": a JSON object of how many comics and comic chapters to preload on Wi-Fi and on mobile data.
 * Key, default and values come from its wrapper, moai.feature.FeaturePreloadComicWrapper; read it with
 * Features.get(FeaturePreloadComic::class.java).
 */
interface FeaturePreloadComic : Feature

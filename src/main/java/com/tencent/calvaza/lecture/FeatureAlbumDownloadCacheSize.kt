package com.tencent.calvaza.lecture

import moai.feature.Feature

/**
 * The cache size for downloaded audio books.
 */
interface FeatureAlbumDownloadCacheSize : Feature

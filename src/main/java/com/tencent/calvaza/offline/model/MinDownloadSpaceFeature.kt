package com.tencent.calvaza.offline.model

import moai.feature.Feature

/**
 * Int setting: the free storage (bytes) the app's files directory must keep before offline
 * downloads and preloads start (the preload log calls it 100M). Read it with
 * Features.get(MinDownloadSpaceFeature::class.java). The first commit holds no wrapper for it.
 */
interface MinDownloadSpaceFeature : Feature

package com.tencent.calvaza.profile

import moai.feature.Feature

/**
 * String setting: the comma-separated vids (optionally in parentheses) whose profile signature may
 * show links. Read it with Features.get(FeatureProFileSignLink::class.java). The first commit holds
 * no wrapper for it.
 */
interface FeatureProFileSignLink : Feature

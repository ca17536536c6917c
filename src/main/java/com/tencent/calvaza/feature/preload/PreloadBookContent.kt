/*
 * Declares an empty interface extending Feature; it adds no methods or properties.
 */
package com.tencent.calvaza.feature.preload

import moai.feature.Feature

interface PreloadBookContent : Feature

package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "preload_shelf_lecture", true by default: key, default and values come from
 * its wrapper, moai.feature.PreloadLectureBookContentWrapper; read it with Features.get(PreloadLectureBookContent::class.java).
 */
interface PreloadLectureBookContent : Feature

package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "pdf_to_epub_need_member", true by default: key, default and values come from
 * its wrapper, moai.feature.FeaturePdfToEpubNeedMemberWrapper; read it with Features.get(FeaturePdfToEpubNeedMember::class.java).
 */
interface FeaturePdfToEpubNeedMember : Feature

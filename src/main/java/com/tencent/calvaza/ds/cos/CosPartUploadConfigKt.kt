/*
 * Defines one shared default upload config with empty strings, no tags and incomplete status.
 */
@file:JvmName("CosPartUploadConfigKt")

package com.tencent.calvaza.ds.cos

import kotlin.jvm.JvmName

val EMPTY_UPLOAD_CONFIG = CosPartUploadConfig("", "", "", emptyList(), false)

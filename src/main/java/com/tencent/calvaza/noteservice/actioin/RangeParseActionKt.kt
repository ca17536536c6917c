package com.tencent.calvaza.noteservice.actioin

/**
 * Empty is treated like null, and the fallback result may itself be null.
 */
fun String?.ifNullOrEmpty(defaultValue: () -> String?): String? =
    if (isNullOrEmpty()) defaultValue() else this

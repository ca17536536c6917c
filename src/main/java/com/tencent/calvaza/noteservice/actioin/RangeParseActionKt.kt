package com.tencent.calvaza.noteservice.actioin

/**
 * Empty is treated like null, and the fallback result may itself be null.
 */
fun String?.ifNullOrEmpty(defaultValue: () -> String?): String? =
    if (isNullOrEmpty()) defaultValue() else this

/**
 * The same, for callers that pass the value as an argument: ifNullOrEmpty(value) { fallback }.
 */
@JvmName("ifNullOrEmptyOf")
fun ifNullOrEmpty(value: String?, defaultValue: () -> String?): String? = value.ifNullOrEmpty(defaultValue)

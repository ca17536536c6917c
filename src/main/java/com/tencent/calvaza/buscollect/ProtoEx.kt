/*
 * Serializes a protobuf lite message and Base64-encodes it with NO_WRAP, giving one line of text
 * for bus collection.
 */
package com.tencent.calvaza.buscollect

import android.util.Base64

import com.google.protobuf.MessageLite

import kotlin.text.Charsets

fun MessageLite.toBase64String(): String =
    String(Base64.encode(toByteArray(), Base64.NO_WRAP), Charsets.UTF_8)

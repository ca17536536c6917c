package com.tencent.calvaza.tts.model

/**
 * The bag's place in the play queue (see [queueIndex]); null for a bag that is not ordered.
 */
fun TTSBag.getQueueIndex(): Int? = queueIndex

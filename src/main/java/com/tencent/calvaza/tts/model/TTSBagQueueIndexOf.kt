package com.tencent.calvaza.tts.model

/**
 * The given bag's place in the play queue (see [queueIndex]); null for a bag that is not ordered.
 */
fun getQueueIndex(bag: TTSBag): Int? = bag.queueIndex

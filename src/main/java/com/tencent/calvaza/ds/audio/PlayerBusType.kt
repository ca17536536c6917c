package com.tencent.calvaza.ds.audio

/**
 * The kinds of player tracing messages; [value] is what a message carries as its type.
 */
enum class PlayerBusType(val value: String) {
    StopReason("StopReason"),
    PlayTracing("PlayTracing")
}

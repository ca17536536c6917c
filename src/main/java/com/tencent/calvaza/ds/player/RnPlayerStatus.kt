/*
 * Four player states; the constants are lowercase, so name-based lookups must match that exact
 * case.
 */
package com.tencent.calvaza.ds.player

enum class RnPlayerStatus {
    stop, loading, playing, pause
}

/*
 * Declares a suspending entry point whose body performs no work.
 */
package com.tencent.calvaza.ds.player

internal suspend fun register1Action3() {
}

/*
 * Declares clearing and refreshing the cached ad list, plus Cursor helpers that, as member
 * extensions, resolve only inside an implementation's scope.
 */
package com.tencent.calvaza.screenadservice.model

import android.database.Cursor

interface ScreenADServiceInterface {
    fun clearLocalAdInfo()

    fun loadADInfo()

    // Cursor iteration helpers
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)
}

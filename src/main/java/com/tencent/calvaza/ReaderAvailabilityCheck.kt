/*
 * Reports whether ReaderManager currently has an instance.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.ReaderManager

object ReaderAvailabilityCheck : () -> Boolean {
    override fun invoke(): Boolean = ReaderManager.getInstance() != null
}

/*
 * Hook for sharing a read fund; the default body does nothing.
 */
package com.tencent.calvaza.book.kol.Action

import com.tencent.calvaza.model.domain.User

interface ReadFundAction {
    fun shareReadFundToWX(reviewId: String, user: User) = Unit
}

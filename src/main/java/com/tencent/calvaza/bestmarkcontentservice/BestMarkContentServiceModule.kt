/*
 * Stores the user lookup that BestMarkContentService reads; call init before that service needs
 * it.
 */
package com.tencent.calvaza.bestmarkcontentservice

import com.tencent.calvaza.bestmarkcontentservice.model.BestMarkContentService
import com.tencent.calvaza.model.domain.User

object BestMarkContentServiceModule {
    fun init(getUserById: (Int) -> User?) {
        BestMarkContentService.getUserById = getUserById
    }
}

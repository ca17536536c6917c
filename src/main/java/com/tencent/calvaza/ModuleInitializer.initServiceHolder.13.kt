package com.tencent.calvaza

/**
 * Resolves ShelfService through WRKotlinService.of and exposes it only as its interface.
 */
internal object ShelfServiceProvider : () -> com.tencent.calvaza.shelfservice.model.ShelfServiceInterface {
    override fun invoke(): com.tencent.calvaza.shelfservice.model.ShelfServiceInterface = com.tencent.calvaza.network.WRKotlinService.Companion.of(com.tencent.calvaza.shelfservice.model.ShelfService::class.java)
}

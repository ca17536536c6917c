/*
 * Caches the device brand, manufacturer and model from Build under the object lock. Each value is
 * read only on a call with getIfEmpty=true while its cache is still null.
 */
package com.tencent.calvaza.rfix

import android.os.Build

object SecretInfo {

    private var brand: String? = null

    @Synchronized
    fun getBrand(getIfEmpty: Boolean = false): String {
        if (brand == null && getIfEmpty) brand = Build.BRAND ?: ""
        return brand ?: ""
    }

    private var manufacturer: String? = null

    @Synchronized
    fun getManufacturer(getIfEmpty: Boolean = false): String {
        if (manufacturer == null && getIfEmpty) manufacturer = Build.MANUFACTURER ?: ""
        return manufacturer ?: ""
    }

    private var model: String? = null

    @Synchronized
    fun getModel(getIfEmpty: Boolean = false): String {
        if (model == null && getIfEmpty) model = Build.MODEL ?: ""
        // Until the model is read, callers get the literal "SECRET", where the other getters
        // return an empty string.
        return model ?: "SECRET"
    }

}

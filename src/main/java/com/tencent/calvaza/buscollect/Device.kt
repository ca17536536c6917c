/*
 * Device identity fields that WRBusCollectModule hands to the bus reporting code.
 */
package com.tencent.calvaza.buscollect

interface Device {
    val deviceId: String
    val installId: String
    val channel: Int
    val brand: String
    val model: String
}

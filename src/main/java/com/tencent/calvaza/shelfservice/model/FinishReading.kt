/*
 * Lets a type report whether it counts as finished reading.
 */
package com.tencent.calvaza.shelfservice.model

interface FinishReading {
    val isFinishReading : Boolean
}

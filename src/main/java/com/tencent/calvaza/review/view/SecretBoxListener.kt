/*
 * Declares a contract exposing a mutable integer state.
 */
package com.tencent.calvaza.review.view

interface SecretBoxListener {
    var state: Int
}

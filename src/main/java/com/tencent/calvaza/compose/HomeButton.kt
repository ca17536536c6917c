/*
 * Identifies the four home-screen destinations.
 */
package com.tencent.calvaza.compose

enum class HomeButton {
    Discover,
    Shelf,
    BookStore,
    Me
}

/*
 * Holds one mutable, nullable Compose LayoutCoordinates reference.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.ui.layout.LayoutCoordinates

/**
 * Any code holding this object can read or reassign value, including to null.
 */
class AllCategoryItemLayoutCoordinatesHolder(var value: LayoutCoordinates?)

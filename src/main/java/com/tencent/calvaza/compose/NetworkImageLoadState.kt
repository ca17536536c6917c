package com.tencent.calvaza.compose

/**
 * Where a NetworkImage load stands: Loading until the image or its failure arrives, then Success
 * (the bitmap is shown) or Failed (the failure content is shown with the error drawable).
 */
enum class NetworkImageLoadState {
    Loading,
    Success,
    Failed,
}

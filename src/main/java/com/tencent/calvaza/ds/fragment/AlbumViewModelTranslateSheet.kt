/*
 * Builds and shows the translate-member bottom sheet for this context and wires its buy-card
 * button to the shared AlbumViewModelBuyCardAction.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import com.tencent.calvaza.reader.container.view.TranslateMemberBottomSheetBuilder
import com.tencent.calvaza.ui.bottomsheet.showForEPaper

private fun Context.showTranslateMemberSheet() {
    TranslateMemberBottomSheetBuilder(this).apply {
        buyCardAction = AlbumViewModelBuyCardAction
    }.build().showForEPaper()
}

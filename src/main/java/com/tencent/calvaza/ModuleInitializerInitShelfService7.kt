/*
 * Checks through ChapterService whether a chapter index exists for a book, as a function of book
 * id and index.
 */
package com.tencent.calvaza

import android.content.Context
import android.graphics.Bitmap
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.glide.WRGlideRequest
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix

object ModuleInitializerInitShelfService7 : (Context, String?, Covers.Size) -> WRGlideRequest<Bitmap> {
    /**
     * bookId may be null and is passed on to getCover unchanged.
     */
    override fun invoke(context: Context, bookId: String?, cover: Covers.Size): WRGlideRequest<Bitmap> = WRImgLoaderFix.getCover(context, bookId, cover)
}

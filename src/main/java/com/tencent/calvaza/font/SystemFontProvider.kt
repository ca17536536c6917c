/*
 * Supplies the platform's default text typeface by inflating a helper TextView layout and reading
 * its typeface, kept in typefaceCache until clearCache.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.TextView
import com.tencent.calvaza.modulecontext.ModuleContext

class SystemFontProvider : FontProvider(SystemFontInfo()) {
    private var typefaceCache: Typeface? = null

    override fun clearCache() {
        typefaceCache = null
    }
    /**
     * If inflation throws, null is returned without caching, so the next call retries; a TextView
     * without a typeface falls back to Typeface.DEFAULT.
     */
    override fun typeface(): Typeface? {
        if (typefaceCache == null) {
            try {
                typefaceCache = (LayoutInflater.from(ModuleContext.getApp().context).inflate(R.layout.reader_helper_textview, null) as TextView).getTypeface()
            } catch (e: Exception) {
                return null
            }
        }
        if (typefaceCache == null) {
            typefaceCache = Typeface.DEFAULT
        }
        return typefaceCache
    }

    /**
     * Nothing is downloaded, so this font is always ready.
     */
    override fun isReady(): Boolean {
        return true
    }
}

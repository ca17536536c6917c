/*
 * Lays out a captured rich-text selection clip through the plain-text cursor, but takes styles
 * from the clip's own CSS map instead of the plain-text defaults. The constructor hands the clip's
 * content to the parent cursor and turns emoji off. createCssMap then builds a RichClipCSSMap over
 * the same clip, which decides on each lookup between the clip map and the inherited rules. It
 * uses the clip map for the whole life of the object when construction reserved it, or just after
 * a moveTo landed on a character listed in the clip's bitmap index map. Lookups reflect the
 * current character only once moveTo has been called for it.
 */
package com.tencent.calvaza.reader.cursor;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.reader.container.touch.SelectionClip;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

import java.util.HashMap;

public class WRRichClipCursor extends WRPlainTextCursor {
    private final SelectionClip.RichTextClip richTextClip;

    public WRRichClipCursor(@NonNull SelectionClip.RichTextClip richTextClip) {
        super(richTextClip.getContent());
        this.richTextClip = richTextClip;
        // This call goes through the final override below, so emoji stays off whatever value is
        // passed.
        this.setEnableEmoji(false);
    }

    @Override
    protected WRPlainTextCursor.PlainTextCSSMap createCssMap(int defaultFontSize, String xPath, HashMap<String, String> defaultAttr) {
        return new RichClipCSSMap(defaultFontSize, xPath, defaultAttr, this.richTextClip);
    }

    @Override
    public final void setEnableEmoji(boolean enableEmoji) {
        super.setEnableEmoji(false);
    }

    private static class RichClipCSSMap extends WRPlainTextCursor.PlainTextCSSMap {
        private final CSSMap clipCssMap;
        /**
         * Start of the clip in its source text, added to cursor character indexes to address the
         * clip map when reserved.
         */
        private final int clipOffset;
        /**
         * Maps a cursor character index to a clip-map position; may be null, in which case no
         * character is treated as a bitmap.
         */
        private final SparseIntArray bitmapIndexMap;
        boolean isCSSReserved = false;
        /**
         * True only between a moveTo that hit a bitmap entry and the next moveTo that did not.
         */
        private boolean isMovedToBitmap = false;

        public RichClipCSSMap(int defaultFontSize, @NonNull String xPath, @Nullable HashMap<String, String> defaultAttr, @NonNull SelectionClip.RichTextClip richTextClip) {
            super(defaultAttr);
            this.clipOffset = richTextClip.getOffsetInChar();
            this.clipCssMap = richTextClip.getCssMap();
            this.bitmapIndexMap = richTextClip.getBitmapIndexMap();
            // An xPath of exactly two characters whose first matches the image holder's first
            // character reserves the clip map without moving it here.
            if (xPath.length() == 2 && xPath.charAt(0) == HTMLTags.img.holder().charAt(0)) {
                this.isCSSReserved = true;
            } else {
                // Probes one character of the clip map at clipOffset plus defaultFontSize; the map
                // is reserved only if an image description is present there.
                this.clipCssMap.moveTo(this.clipOffset + defaultFontSize, 1);
                this.isCSSReserved = this.clipCssMap.get(CSS.Special.IMAGE_DESCIPTION) != null;
            }
        }

        @Override
        public int getBorderRadius(CSS.CSSBorderRadius type, int maxValue, int border, int defaultValue) {
            // Same rule in every getter below: the clip map while reserved or sitting on a bitmap
            // position, otherwise the plain-text rules.
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.getBorderRadius(type, maxValue, border, defaultValue);
            }
            return super.getBorderRadius(type, maxValue, border, defaultValue);
        }

        @Override
        public <T extends CSS.BorderType & CSS.CSSProperty> int getBorderWidth(T type, int borderColor, int borderStyle, int previousBorder, CSS.Display multipleValue) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                // The multiple-value display argument is dropped; the clip map always gets null
                // for it.
                return this.clipCssMap.getBorderWidth(type, borderColor, borderStyle, previousBorder, null);
            }
            return super.getBorderWidth(type, borderColor, borderStyle, previousBorder, multipleValue);
        }

        @Override
        public int getBoxSize(CSS.BoxSize type, int previousBorder, int size, int outScreenSize, boolean isVertical) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.getBoxSize(type, previousBorder, size, outScreenSize, isVertical);
            }
            return super.getBoxSize(type, previousBorder, size, outScreenSize, isVertical);
        }

        @Override
        public <T extends CSS.CSSProperty> float getFloat(T key) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.getFloat(key);
            }
            return super.getFloat(key);
        }

        @Override
        public <T> T getLayout(CSS.Layout type, int fontSize) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.getLayout(type, fontSize);
            }
            return super.getLayout(type, fontSize);
        }

        @Override
        public boolean moveTo(int charIndex, int length) {
            // Reserved maps shift the index by the clip offset, e.g. offset 100 and charIndex 3
            // move the clip map to 103; its result is returned as is.
            if (this.isCSSReserved) {
                return this.clipCssMap.moveTo(this.clipOffset + charIndex, length);
            }
            // Only single-character moves can hit a bitmap; get with a default of -1 means a
            // stored value of -1 is read as no entry.
            if (this.bitmapIndexMap != null && length == 1 && this.bitmapIndexMap.get(charIndex, -1) != -1) {
                // The mapped value is used directly as a clip-map position, with no clip offset
                // added, and the move always reports true.
                this.clipCssMap.moveTo(this.bitmapIndexMap.get(charIndex), 1);
                this.isMovedToBitmap = true;
                return true;
            }
            // leaving a bitmap position also counts as a change
            boolean isValid = super.moveTo(charIndex, length) || this.isMovedToBitmap;
            // Cleared after the parent move so later getters fall back to the plain-text rules.
            this.isMovedToBitmap = false;
            return isValid;
        }

        @Override
        public <T> T get(CSS.CSSProperty key) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.get(key);
            }
            return super.get(key);
        }

        @Override
        public HashMap<String, String> get(int defaultFontSize, HashMap<String, String> defaultAttr) {
            if (this.isCSSReserved || this.isMovedToBitmap) {
                return this.clipCssMap.get(defaultFontSize, defaultAttr);
            }
            return super.get(defaultFontSize, defaultAttr);
        }
    }
}

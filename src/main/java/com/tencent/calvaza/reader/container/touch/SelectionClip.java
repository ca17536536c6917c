/*
 * Defines the selected pieces of reader content: an image clip that holds a bitmap and its source,
 * and a text clip that stores its selected string cleaned of special characters. Both share the
 * start and end values from the abstract base. Each subclass narrows getContent() to its own type.
 * A text clip runs prepare() once in its constructor. That call can also build a map from image
 * placeholders in the cleaned text back to character offsets in the raw text.
 */
package com.tencent.calvaza.reader.container.touch;

import android.graphics.Bitmap;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;

import moai.io.Caches;

/**
 * Start and end have no constructor argument and stay 0 until the setters are called; nothing here
 * checks that start is at most end.
 */
public abstract class SelectionClip {
    private int start;
    private int end;

    /**
     * Image selection; the bitmap and source string are stored as given, and null is not rejected.
     */
    public static final class BitmapClip extends SelectionClip{

        private Bitmap bitmap;
        private String src;

        public BitmapClip(Bitmap bitmap,String src){
            this.bitmap = bitmap;
            this.src = src;
        }

        public String getSrc(){
            return this.src;
        }

        @Override
        public Bitmap getContent(){
            return this.bitmap;
        }
    }

    /**
     * Text selection; prefix and suffix are kept apart from content and are not cleaned by
     * prepare().
     */
    public static final class RichTextClip extends SelectionClip{

        private final String prefix;

        private final String suffix;

        private final String content;

        private final CSSMap cssMap;

        /**
         * Stays null unless prepare() meets an image placeholder while cleaning, so callers must
         * handle null.
         */
        private SparseIntArray bitmapIndexMap;

        private final int offsetInChar;

        /**
         * Delegates with empty prefix and suffix.
         */
        public RichTextClip(int offsetInChar, @NonNull String content, @NonNull CSSMap cssMap) {
            this(offsetInChar, content,"","",cssMap);
        }

        @Nullable
        public SparseIntArray getBitmapIndexMap() {
            return bitmapIndexMap;
        }

        public CSSMap getCssMap() {
            return cssMap;
        }

        /**
         * offsetInChar must be assigned before prepare() runs, because prepare() adds it to every
         * offset it records in bitmapIndexMap.
         */
        public RichTextClip(int offsetInChar, String rawContent, String prefix,String suffix, CSSMap cssMap) {
            this.offsetInChar = offsetInChar;
            content = prepare(rawContent);
            this.prefix = prefix;
            this.suffix = suffix;
            this.cssMap = cssMap;
        }

        public int getOffsetInChar() {
            return offsetInChar;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }

        @Override
        public String getContent() {
            return content;
        }

        /**
         * Fast path: if no character passes Caches.ignoreIncludeSpecial, the raw string is
         * returned unchanged and bitmapIndexMap is not built.
         */
        public String prepare(String rawContent){
            boolean alpha = true;
            for (int i=0;i<rawContent.length();i++){
                char c = rawContent.charAt(i);
                if (Caches.ignoreIncludeSpecial(c)){
                    alpha = false;
                    break;
                }
            }

            if (alpha){
                return rawContent;
            }
            // Second pass keeps placeholder and ordinary characters and drops special ones. For
            // example, with offsetInChar 100 and a placeholder at raw index 5 after two dropped
            // characters, it lands at index 3, so the map stores 3 -> 105.
            StringBuilder contentBuilder = new StringBuilder();
            for (int i=0;i<rawContent.length();i++){
                char c = rawContent.charAt(i);
                // The placeholder check comes before the special-character check, so a placeholder
                // is always kept even if it also counts as special.
                if (c == HTMLTags.img.holder().charAt(0)){
                    contentBuilder.append(c);
                    if (bitmapIndexMap == null){
                        bitmapIndexMap = new SparseIntArray();
                    }
                    bitmapIndexMap.put(contentBuilder.length()-1,offsetInChar+i);
                    continue;
                }
                if (!Caches.ignoreIncludeSpecial(c)){
                    contentBuilder.append(c);
                    continue;
                }
                // A dropped '\n' that is not the last character also skips the character right
                // after it, whatever that character is.
                if (i < rawContent.length()-1 && c == '\n'){
                    i++;
                }
            }
            return contentBuilder.toString();
        }

        @Override
        public String toString() {
            return content;
        }
    }

    public SelectionClip() {
    }

    public abstract Object getContent();

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }


    public void setEnd(int end) {
        this.end = end;
    }

    public void setStart(int start) {
        this.start = start;
    }
}

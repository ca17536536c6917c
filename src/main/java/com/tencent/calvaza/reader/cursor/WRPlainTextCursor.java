/*
 * Turns one plain-text string into a single page of reader paragraphs, one per line read from the
 * text, each styled with a fixed base CSS map plus the cursor's settable overrides. The first
 * hasNext call splits the text into lines, optionally swaps emoji for image placeholders, and
 * caches the lines, their total length and per-line emoji positions on the cursor. Every iterator
 * shares those cached fields but keeps its own byte and char positions. Style setters are read
 * each time a paragraph is built, so they apply to paragraphs produced after the call.
 */
package com.tencent.calvaza.reader.cursor;

import android.graphics.Color;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.book.domain.TranslateMode;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.domain.Paragraph;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.parser.epub.HTMLTags;
import com.tencent.calvaza.ui.emojicon.EmojiconHandler;
import com.tencent.calvaza.util.UIUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import moai.io.BufferedDuplexReader;

public class WRPlainTextCursor extends WRSimpleReaderCursor {
    /**
     * Style map that pins color, font family and vertical alignment to values held here, bypassing
     * the string entries passed to the superclass.
     */
    public static class PlainTextCSSMap extends CSSMap {
        private float fontSize;
        private int fontColor = Color.BLACK;
        private CSS.FontFamily fontFamily = CSS.FontFamily.DEFAULT;

        public PlainTextCSSMap(@Nullable String language, HashMap<String, String> map) {
            super(true, language, map);
        }

        /** The form without a language (the default one). */
        public PlainTextCSSMap(HashMap<String, String> map) {
            this(null, map);
        }

        @Override
        public <T> T get(CSS.CSSProperty property) {
            // A font size of 0 means none was set, so the lookup falls through to the map's own
            // font-size entry.
            if (CSS.Text.FONT_SIZE == property && fontSize != 0) {
                return (T) Float.valueOf(fontSize);
            } else if (CSS.Text.COLOR == property) {
                return (T) Integer.valueOf(fontColor);
            } else if (CSS.Text.FONT_FAMILY == property) {
                return (T) fontFamily;
            } else if (CSS.Text.VERTICAL_ALIGN == property) {
                return (T) CSS.VerticalAlign.BASELINE;
            }
            return super.get(property);
        }

        @Override
        public <T> T getOrDefault(CSS.CSSProperty cssProperty, T t) {
            if (CSS.Text.FONT_FAMILY == cssProperty) {
                return (T) fontFamily;
            }
            return super.getOrDefault(cssProperty, t);
        }

        public void setFontColor(int fontColor) {
            this.fontColor = fontColor;
        }

        public void setFontFamily(CSS.FontFamily fontFamily) {
            this.fontFamily = fontFamily;
        }

        public void setFontSize(float fontSize) {
            this.fontSize = fontSize;
        }
    }

    private final String plainText;
    private List<String> lines;
    private final String language;
    /**
     * One entry per split line, in line order, holding (position in the rewritten line, emoji
     * resource) pairs, or null when the line has no emoji; filled only when emoji are enabled
     * during splitting.
     */
    private final List<List<Pair<Integer, Integer>>> emojis = new ArrayList<>();
    /**
     * Total char length of all lines after emoji replacement; stays 0 until the first hasNext call
     * splits the text.
     */
    private int size = 0;
    /**
     * Added to every paragraph's char position.
     */
    private int charOffset = 0;

    private String lineHeight;
    private String paragraphSpace;
    private String textAlign = "justify";
    private float fontSize = UIUtil.dpToPx(14);
    private int fontColor = Color.BLACK;
    private CSS.FontFamily fontFamily = CSS.FontFamily.DEFAULT;
    private boolean enableEmoji;

    /**
     * A fresh map is built for every paragraph, so the overrides put into it by prepareStyles
     * never carry over to the next paragraph.
     */
    private static HashMap<String, String> createPlainCSS() {
        HashMap<String, String> map = new HashMap<>();
        map.put(CSS.Text.FONT_SIZE.propertyName(), "14px");
        map.put(CSS.Text.FONT_STYLE.propertyName(), "normal");
        map.put(CSS.Text.FONT_WEIGHT.propertyName(), "normal");
        map.put(CSS.Text.COLOR.propertyName(), "#000000");
        map.put(CSS.Text.LINE_HEIGHT.propertyName(), "1.2em");
        map.put(CSS.Text.TEXT_ALIGN.propertyName(), "justify");
        map.put(CSS.Text.TEXT_INDENT.propertyName(), "0");
        map.put(CSS.BoxSize.PADDING.propertyName(), "0");
        map.put(CSS.BoxSize.MARGIN.propertyName(), "0");
        map.put(CSS.Text.HYPHENS.propertyName(), "auto");
        return map;
    }

    /**
     * Overridable hook; pos and paragraph are ignored here but give an override the paragraph's
     * char position and text.
     */
    protected PlainTextCSSMap createCssMap(int pos, String paragraph, HashMap<String, String> map) {
        return new PlainTextCSSMap(language, map);
    }

    /** Plain text in no particular language (the default one). */
    public WRPlainTextCursor(String str) {
        this(str, null);
    }

    /**
     * The text is assigned before the null check, but checkNotNull still throws on null, so
     * construction fails.
     */
    public WRPlainTextCursor(String str, @Nullable String language) {
        this.plainText = str;
        Preconditions.checkNotNull(str);
        this.language = language;
    }

    @Override
    public Book getBook() {
        // A plain string has no backing book.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPageString(int pageIndex) {
        // The whole text is one page, so pageIndex is ignored.
        return plainText;
    }

    @Override
    public ParagraphIterator iterator(int pageIndex) {
        return new ParagraphIterator() {

            // Language-dependent measuring: the context is told whether the cursor's language is
            // English.
            private final NodeMeasureContext measureContext = new NodeMeasureContext(BooksKt.isEnLanguage(language));
            String buffer;
            // currentLine and currentLineInChar are the byte and char offsets of the paragraph
            // last returned; the latest* fields hold that paragraph's byte and char lengths.
            int currentLine = 0;
            int latestBufferSize = 0;
            int currentLineInChar = 0;
            int latestBufferSizeInChar = 0;
            int paraIndex = 0;

            private void prepareEmojiStyles(int paraIdx, int posOffset, PlainTextCSSMap map) {
                List<Pair<Integer, Integer>> emojiList = null;
                // Lines without emoji, or text split while emoji were disabled, have no list here,
                // so no image styles are added.
                if (emojis.size() > paraIdx) {
                    emojiList = emojis.get(paraIdx);
                }
                if (emojiList == null) {
                    return;
                }
                // Emoji images are sized square to the text font size, converted from px with
                // pxToDp before the px suffix is added.
                String size = QMUIDisplayHelper.pxToDp(fontSize) + "px";
                for (Pair<Integer, Integer> pair : emojiList) {
                    int pos = posOffset + pair.first;
                    int res = pair.second;
                    HashMap<String, String> tagMap = new HashMap<>();
                    tagMap.put(CSS.Special.TAG.propertyName(), HTMLTags.img.tagName());
                    tagMap.put(CSS.Special.SRC.propertyName(), "app_res:" + res);
                    tagMap.put(CSS.BoxSize.HEIGHT.propertyName(), size);
                    tagMap.put(CSS.BoxSize.WIDTH.propertyName(), size);
                    // Each emoji covers exactly one position, the placeholder character, at the
                    // paragraph's char position plus the offset inside the line.
                    map.put(pos, 1, tagMap);
                }
            }

            private CSSMap prepareStyles(String paraContent, int paraIdx, int posOffset) {
                HashMap<String, String> map = createPlainCSS();
                if (textAlign != null) {
                    map.put(CSS.Text.TEXT_ALIGN.propertyName(), textAlign);
                }
                if (lineHeight != null) {
                    map.put(CSS.Text.LINE_HEIGHT.propertyName(), lineHeight);
                }
                // The first paragraph gets no top margin, so paragraph spacing only separates
                // paragraphs.
                if (paraIdx != 0 && paragraphSpace != null) {
                    map.put(CSS.BoxSize.MARGIN_TOP.propertyName(), paragraphSpace);
                }
                PlainTextCSSMap plainTextCSSMap = createCssMap(posOffset, paraContent, map);
                plainTextCSSMap.setFontColor(fontColor);
                plainTextCSSMap.setFontSize(fontSize);
                plainTextCSSMap.setFontFamily(fontFamily);
                if (enableEmoji) {
                    prepareEmojiStyles(paraIdx, posOffset, plainTextCSSMap);
                }
                return plainTextCSSMap;
            }

            @Override
            public int getPageEnd() {
                return parsedBytes();
            }

            @Override
            public int getPageStart() {
                return 0;
            }

            @Override
            public TranslateMode getTranslateMode() {
                return TranslateMode.NONE_TRANSLATE;
            }

            @Override public boolean hasNext() {
                try {
                    // Starting from size keeps any earlier value, which is 0 on the first split.
                    int totalSize = size;
                    if (lines == null) {
                        lines = Lists.newArrayList();
                        ByteArrayInputStream is = new ByteArrayInputStream(plainText.getBytes());
                        BufferedDuplexReader bufferedDuplexReader = new BufferedDuplexReader(is, null);
                        StringBuilder sb = new StringBuilder();
                        int[] helper = new int[3];
                        String line;
                        while ((line = bufferedDuplexReader.readLineWithCRLF()) != null) {
                            if (enableEmoji) {
                                line = parseEmoji(line, sb, helper);
                            }
                            // Lengths are counted after emoji replacement, so size matches the
                            // text that paragraphs actually carry.
                            totalSize += line.length();
                            lines.add(line);
                        }
                        bufferedDuplexReader.close();
                        size = totalSize;
                    }
                    return paraIndex < lines.size();
                } catch (IOException e) {
                    return false;
                }
            }

            // Rebuilds the line with each emoji replaced by the img holder and records one emoji
            // list entry for the line. For "ab" then a two-char emoji then "c", the holder is
            // appended after "ab", the pair stores the holder's last index and resource id, offset
            // jumps past the emoji, and "c" is appended at the end.
            String parseEmoji(@NonNull String str, StringBuilder sb, int[] retIndices) {
                sb.setLength(0);
                List<Pair<Integer, Integer>> paraEmojis = null;
                int offset = 0;
                int i = 0;
                while (i < str.length()) {
                    if (EmojiconHandler.findEmoji(str, i, str.length(), retIndices)) {
                        if (paraEmojis == null) {
                            paraEmojis = new LinkedList<>();
                        }
                        sb.append(str, offset, i);
                        sb.append(HTMLTags.img.holder());
                        paraEmojis.add(new Pair<>(sb.length() - 1, retIndices[0]));
                        offset = i + retIndices[1];
                    }
                    // The scan moves by retIndices[1] after every findEmoji call, matched or not,
                    // so it relies on findEmoji leaving a positive step there.
                    i += retIndices[1];
                }
                emojis.add(paraEmojis);
                if (paraEmojis == null) {
                    // A line without emoji is returned as is, without copying it through the
                    // builder.
                    return str;
                } else {
                    if (offset < str.length()) {
                        sb.append(str, offset, str.length());
                    }
                    return sb.toString();
                }
            }

            // Byte offset just past the paragraph last returned; getPageEnd reports this.
            int parsedBytes() {
                return currentLine + latestBufferSize;
            }

            int parsedChars() {
                return currentLineInChar + latestBufferSizeInChar;
            }

            @Override
            public Paragraph next() {
                if (!hasNext()) {
                    throw new IndexOutOfBoundsException("no more element found.");
                }
                // On the first call buffer is null and the positions stay 0; afterwards they
                // advance past the previous line. With lines "ab" and "cde", the second paragraph
                // starts at 2.
                if (buffer != null) {
                    currentLine = parsedBytes();
                    currentLineInChar = parsedChars();
                }
                buffer = lines.get(paraIndex);
                Paragraph paragraph = new Paragraph(measureContext);
                paragraph.setBuffer(buffer.toCharArray());
                paragraph.setPos(currentLine);
                paragraph.setBOP(true);
                paragraph.setEOP(true);
                paragraph.setPosInChar(currentLineInChar + charOffset);
                paragraph.setStyles(prepareStyles(buffer, paraIndex, paragraph.posInChar()));
                paragraph.setIsDarkThemeEnable(false);
                latestBufferSizeInChar = buffer.length();
                // The byte length uses the default charset, so positions in bytes and chars drift
                // apart on multi-byte text: with UTF-8, a line of two three-byte characters
                // advances the byte offset by 6 but the char offset by 2.
                latestBufferSize = buffer.getBytes().length;
                paraIndex++;
                return paragraph;
            }
        };
    }

    @Override
    public int[] pageInterval(int i) {
        // The interval is measured in chars and reads 0 until some iterator has called hasNext.
        return new int[]{0, size};
    }

    /**
     * Takes effect only if set before the first hasNext splits the text; later changes still
     * toggle image styles but do not rewrite cached lines.
     */
    public void setEnableEmoji(boolean enableEmoji) {
        this.enableEmoji = enableEmoji;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public void setFontFamily(CSS.FontFamily fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * Line height, paragraph space and text alignment are CSS strings placed straight into each
     * paragraph's map; null leaves the base value, or for paragraph space, no top margin.
     */
    public void setLineHeight(String lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setParagraphSpace(String paragraphSpace) {
        this.paragraphSpace = paragraphSpace;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}

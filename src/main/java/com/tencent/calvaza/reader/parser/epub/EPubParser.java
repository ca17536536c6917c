/*
 * Turns one EPUB chapter's XHTML into the reader's stored form. The EPubIndexer writes the chapter
 * text through an encrypting stream, keyed per chapter, into the chapter's storage file. An index
 * file then gets style, tag, anchor and style-attribute sections. parse drives the whole run: it
 * parses the markup, gets the DOM from the indexer, and passes each CSS file of the chapter to
 * parseStyle in order (the bundled default first, then linked files, then the collected inline
 * styles). parseStyle matches each rule's selectors against the DOM and records the matched text
 * ranges. The static cssCache is shared by every call, so a CSS file parsed once is reused and its
 * rule-list JSON is written only on first parse; clearCssCache drops one book's entries.
 */
package com.tencent.calvaza.reader.parser.epub;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.Weigher;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Queues;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;
import com.galvito.cssparser.CSSParser;
import com.galvito.cssparser.PropertyValue;
import com.galvito.cssparser.Rule;
import com.galvito.cssparser.Selector;
import com.tencent.calvaza.book.BooksKt;
import com.tencent.calvaza.bookservice.domain.ParagraphConfig;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.cleaner.PathStorage;
import com.tencent.calvaza.model.customize.Anchor;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.reader.extra.StoreIndexFileOutputStream;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.util.collect.ObjectIntMap;
import com.tencent.calvaza.storage.ReaderSQLiteStorage;
import com.tencent.calvaza.storage.setting.ReaderSettingInterface;
import com.tencent.calvaza.util.ArrayUtils;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.WeTeX;
import com.tencent.calvaza.util.crypto.GilbertVernamEncryptOutputStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import jodd.csselly.CSSelly;
import jodd.lagarto.LagartoParser;
import jodd.lagarto.dom.Document;
import jodd.lagarto.dom.Element;
import jodd.lagarto.dom.LagartoDOMBuilder;
import jodd.lagarto.dom.Node;
import jodd.lagarto.dom.NodeSelector;

import moai.core.utilities.Indexes;
import moai.io.Caches;
import moai.io.ExpandableIntBuffer;
import moai.io.Hashes;
import moai.io.UnicodeBOMInputStream;

import okio.ByteString;

public class EPubParser extends LagartoParser {
    private static final String TAG = "EPub";

    /**
     * Keys are CSS file paths. Only the default style's entry weighs anything, and it weighs the
     * whole limit of 10000. Every other entry weighs zero, and Guava never evicts zero-weight
     * entries by weight, so those stay until they are invalidated.
     */
    private static final Cache<String, List<Rule>> cssCache = CacheBuilder.newBuilder()
            .maximumWeight(10000)
            .weigher(new Weigher<String, List<Rule>>() {
                @Override
                public int weigh(@NonNull String key, @NonNull List<Rule> rules) {
                    if (key.equals(PathStorage.getDefaultStylePath())) {
                        return 10000;
                    }
                    return 0;
                }
            })
            .build();

    public EPubParser(char[] xhtml) {
        super(xhtml, true);
    }

    /**
     * Rewrites each rule whose single selector is exactly "p", driven by the reader settings; if
     * the storage or its settings are missing, the list comes back unchanged. For a wr.css file
     * with first-line indent off, p becomes "text-indent: 0 !important; margin: 1em 0 !important".
     * With indent on and paragraph spacing on, p gets "margin: 0.5em 0 !important", plus
     * "text-indent: 2em !important" when isEBook is set.
     */
    private static List<Rule> autoIntention(final String cssFile, List<Rule> rules, final boolean isEBook) {
        ReaderSQLiteStorage readerSQLiteStorage = ReaderSQLiteStorage.Companion.sharedInstance();
        if (readerSQLiteStorage == null) {
            WRLog.log(6, TAG, "autoIntention fail readerSQLiteStorage = null");
            return rules;
        }
        ReaderSettingInterface readerSettingInterface = readerSQLiteStorage.getSetting();
        if (readerSettingInterface == null) {
            WRLog.log(6, TAG, "autoIntention fail setting = null");
            return rules;
        }
        Boolean isShowSpace = readerSettingInterface.getParagraphSpaceEnabled();
        WRLog.log(4, TAG, "autoIntention:" + cssFile.endsWith("wr.css") + "," + (!readerSettingInterface.isIndentFirstLine()) + "," + isShowSpace);

        final boolean removeIntention = cssFile.endsWith("wr.css") && !readerSettingInterface.isIndentFirstLine();
        // Both flags are false for any file not ending in wr.css, which sends it to the
        // isEBook-only branch below.
        final boolean newCreateSpace = (cssFile.endsWith("wr.css") && (removeIntention || (isShowSpace != null && isShowSpace)));

        if (removeIntention || newCreateSpace) {
            // Lists.transform gives a lazy view, so this function runs again each time an element
            // is read. It changes the Rule objects themselves, and those are the ones held in
            // cssCache.
            rules = Lists.transform(rules, new Function<Rule, Rule>() {
                @Nullable
                @Override
                public Rule apply(@Nullable Rule input) {
                    if (input != null
                            && input.getSelectors() != null
                            && input.getSelectors().size() == 1
                            && "p".equals(input.getSelectors().get(0).toString())) {
                        // Clearing first means every other declaration of a lone "p" rule is
                        // dropped, not merged.
                        input.getPropertyValues().clear();
                        if (removeIntention) {
                            input.addPropertyValue(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "0 !important"));
                        } else if (isEBook) {
                            input.addPropertyValue(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "2em !important"));
                        }

                        if (newCreateSpace) {
                            if (removeIntention) {
                                input.addPropertyValue(new PropertyValue(CSS.BoxSize.MARGIN.propertyName(), "1em 0 !important"));
                            } else {
                                input.addPropertyValue(new PropertyValue(CSS.BoxSize.MARGIN.propertyName(), "0.5em 0 !important"));
                            }
                        }
                    }
                    return input;
                }
            });
        } else if (isEBook) {
            // Reached for any file other than wr.css, and for wr.css with indent on and spacing
            // off. Lone "p" rules are then reduced to a 2em indent.
            rules = Lists.transform(rules, new Function<Rule, Rule>() {
                @Nullable
                @Override
                public Rule apply(@Nullable Rule input) {
                    if (input != null
                            && input.getSelectors() != null
                            && input.getSelectors().size() == 1
                            && "p".equals(input.getSelectors().get(0).toString())) {
                        input.getPropertyValues().clear();
                        input.addPropertyValue(new PropertyValue(CSS.Text.TEXT_INDENT.propertyName(), "2em !important"));
                    }
                    return input;
                }
            });
        }
        return rules;
    }

    public int index() {
        return ndx;
    }

    /**
     * Matches keys by the path segment "/bookId/". For bookId "42", every cached path containing
     * "/42/" is invalidated. The keys are gathered first and removed afterwards, so the key set is
     * not changed while it is being walked.
     */
    public static void clearCssCache(String bookId) {
        Map<String, List<Rule>> map = cssCache.asMap();
        if (map != null && map.size() > 0) {
            Set<String> keys = map.keySet();
            List<String> removes = new ArrayList<>();
            String bookIdPart = "/" + bookId + "/";
            for (String key: keys) {
                if (key.contains(bookIdPart)) {
                    removes.add(key);
                }
            }
            cssCache.invalidateAll(removes);
            WRLog.log(4, TAG, "remove cache key:" + ArrayUtils.printArray(removes));
        }
    }

    /**
     * The copy is skipped once destFile is a key in cssCache. A cached default style is therefore
     * never rewritten from the asset.
     */
    private static void copyDefaultCSSFileFromAsset(String destFile, String src) throws Exception {
        File styleFile = new File(destFile);
        if (cssCache.getIfPresent(destFile) == null) {
            InputStream in = WeTeX.getContext().getResources().getAssets().open(src);
            try {
                OutputStream out = new FileOutputStream(styleFile);
                try {
                    Caches.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /**
     * Same cache-gated copy as above, but from a string; getBytes encodes it in the platform
     * default charset.
     */
    private static void copyStringCSSToDestFile(String destFile, String cssContent) throws Exception {
        if (cssCache.getIfPresent(destFile) == null) {
            File styleFile = new File(destFile);
            InputStream inputStream = new ByteArrayInputStream(cssContent.getBytes());
            try {
                OutputStream out = new FileOutputStream(styleFile);
                try {
                    Caches.copy(inputStream, out);
                } finally {
                    out.close();
                }
            } finally {
                inputStream.close();
            }
        }
    }

    private static String generify(Selector selector) {
        // Strips leading and trailing ASCII spaces, full-width spaces, tabs, CR and LF, so that
        // CSSelly gets the bare selector text.
        return selector.toString().replaceAll("(^[ 　\t\r\n]*|[ 　\t\r\n]*$)", "");
    }

    /**
     * Added to a selector's weight for its !important entries, which lifts them above every normal
     * entry. For example, weight 11 becomes 1000000011 in a linked file, or 1100000011 in the
     * default style. The default style's important rules therefore also outrank those of other
     * files, and both sums stay below Integer.MAX_VALUE.
     */
    private static int getCSSImportantWeight(String cssFile) {
        if (cssFile.equals(PathStorage.getDefaultStylePath())) { // 默认样式
            return (int) 1100E6;
        }
        return (int) 1000E6;
    }

    /**
     * Returns the first chapter anchor whose non-empty id equals anchor's id. It returns null for
     * a null or empty list or when none match. anchor itself must be non-null.
     */
    private static Anchor getChapterAdapterAnchor(List<Anchor> chapterAnchors, Anchor anchor) {
        if (chapterAnchors != null && chapterAnchors.size() > 0) {
            for (Anchor chapterAnchor: chapterAnchors) {
                if (!Strings.isNullOrEmpty(chapterAnchor.getAnchor()) &&
                        chapterAnchor.getAnchor().equals(anchor.getAnchor())) {
                    return chapterAnchor;
                }
            }
        }
        return null;
    }

    /**
     * Text and other non-element siblings are ignored, and so is the chapterlast element. Any
     * other element after node, or after any of its ancestors, makes the answer false. The check
     * climbs to the root, which counts as last.
     */
    private static boolean isLastElementNode(Node node) {
        if (node.getParentNode() == null) {
            return true;
        }
        while (node.getNextSibling() != null) {
            node = node.getNextSibling();
            if (node instanceof Element && !node.getNodeName().equals(HTMLTags.chapterlast.tagName())) {
                return false;
            }
        }
        return isLastElementNode(node.getParentNode());
    }

    /**
     * Edits the list in place, slot by slot. Image values of background or background-image are
     * rewritten by EPubIndexer.normalizeBackground relative to cssFile. A background shorthand
     * whose value matches a color is renamed to background-color.
     */
    private static void normalizeBackground(String cssFile, List<PropertyValue> propertyValues, CSS.CSSParseContext ctx) {
        for (int i = 0; i < propertyValues.size(); i++) {
            PropertyValue propertyValue = propertyValues.get(i);
            final String propertyName = propertyValue.getProperty();
            if (propertyName.equals(CSS.Background.BACKGROUND_IMAGE.propertyName())
                    || propertyName.equals(CSS.Background.BACKGROUND.propertyName())) {
                if (CSS.Background.BACKGROUND_IMAGE.match(propertyValue.getValue())) {
                    propertyValues.set(i, new PropertyValue(propertyName, EPubIndexer.normalizeBackground(cssFile, propertyValue.getValue(), ctx)));
                }
            }
            if (propertyName.equals(CSS.Background.BACKGROUND.propertyName())) {
                if (CSS.Background.BACKGROUND_COLOR.match(propertyValue.getValue())) {
                    propertyValues.set(i, new PropertyValue(CSS.Background.BACKGROUND_COLOR.propertyName(), propertyValue.getValue()));
                }
            }
        }
    }

    /**
     * Writes the encrypted chapter text and its index files, then returns a Key naming the
     * encryption key and the style ids. bookStyleIDs holds only the CSS files parsed for the first
     * time in this call; chapterStyleIDs holds every CSS file this chapter used.
     */
    public static Key parse(String bookId, int chapterUid, List<Anchor> anchors,
                            String path, InputStream xhtml, ParagraphConfig paragraphConfig) throws Exception {
        long current = System.currentTimeMillis();
        // The same bytes key the encrypting stream and are returned in the Key, so the text can be
        // read back only with this bookId and chapterUid pair.
        final byte[] key = ("Key#" + bookId + "#" + chapterUid).getBytes();
        String filepath = PathStorage.getStoragePath(bookId, chapterUid);
        OutputStream out;
        {
            out = new BufferedOutputStream(
                    new GilbertVernamEncryptOutputStream(
                            new FileOutputStream(filepath),
                            key
                    ));
        }
        char[] buffer;
        try {
            buffer = Caches.toSharedCharArray(xhtml);
        } catch (IOException e) {
            // The output stream is already open on the storage file, so it is closed before the
            // read error is passed on.
            out.close();
            throw e;
        }
        EPubParser parser = new EPubParser(buffer);
        Book book = WRKotlinService.of(BookService.class).getBook(bookId);
        // A missing book passes a null language on.
        boolean isEBook = BooksKt.isEnLanguage(book == null ? null : book.getLanguage());
        CSS.CSSParseContext cssCtx = new CSS.CSSParseContext(isEBook);
        LagartoDOMBuilder builder = new LagartoDOMBuilder();
        builder.enableXhtmlMode();
        EPubIndexer indexer = new EPubIndexer(parser, builder, new OutputStreamWriter(out), path);
        parser.setConfig(builder.getConfig());
        parser.parse(indexer);
        // An empty storage file means the indexer wrote no text. The run stops here, before any
        // index file is written.
        if (new File(filepath).length() == 0) {
            throw new RuntimeException("parse epub failed, filesize: " + filepath + " == 0");
        }
        Document dom = indexer.getDocument();
        String attachPath = PathStorage.getStylePath();
        File attachDir = new File(attachPath);
        if (!attachDir.exists()) {
            attachDir.mkdirs();
        }

        String defaultCSS = PathStorage.getDefaultStylePath();
        copyDefaultCSSFileFromAsset(defaultCSS, "theme/wr.css");
        final Deque<String> linkCSSFiles = indexer.getCSSFiles();
        // Default style first, inline styles last. This order sets each file's sequence numbers in
        // the style index.
        linkCSSFiles.addFirst(defaultCSS);
        String cssContent = indexer.getInlineStyle();
        if (cssContent.trim().length() > 0) {
            // The inline file sits in the chapter directory. Its name comes from a positive hash
            // of bookId and chapterUid followed by "inline.css", so a reparse of the same chapter
            // overwrites it.
            String inlineFile = path + File.separator + Hashes.BKDRHashPositiveInt(bookId + chapterUid) + "inline.css";
            CharSource.wrap(cssContent).copyTo(Files.asCharSink(new File(inlineFile), Charset.defaultCharset()));
            linkCSSFiles.add(inlineFile);
        }

        List<Integer> bookStyleIDs = new LinkedList<>();
        List<Integer> chapterStyleIDs = new LinkedList<>();
        ExpandableIntBuffer styleIndex = ExpandableIntBuffer.allocate();
        // Sequence counter shared by all files, so entries from later files get higher numbers
        // than earlier ones.
        int styleIndexInc = 0;
        for (String cssFile : linkCSSFiles) {
            try {
                styleIndexInc = parseStyle(bookId, chapterUid, indexer, cssCtx, dom, attachPath, cssFile,
                        bookStyleIDs, chapterStyleIDs, cssCache, styleIndex, styleIndexInc);
            } catch (IOException ignored) {
            }
        }
        String styleIndexFile = PathStorage.getStyleIndexPath(bookId, chapterUid);
        StoreIndexFileOutputStream indexFileOutputStream = new StoreIndexFileOutputStream(bookId, chapterUid, styleIndexFile);
        // The style index holds six ints per match (see parseStyle). The index sections are
        // written in a fixed order: style, tag type, tag position, anchor, style attributes,
        // style-attribute index.
        indexFileOutputStream.writeStyleIndex(Indexes.encodeHaffman(styleIndex.finish()));
        Pair<IntBuffer, int[]> tagIndex = indexer.parseTagNameIndex();
        indexFileOutputStream.writeTagTypeIndex(Indexes.encodeHaffman(tagIndex.first));
        indexFileOutputStream.writeTagPosIndex(Indexes.encodeHaffman(tagIndex.second));
        ObjectIntMap<Anchor> anchorMaps = indexer.getAnchorMaps();
        // 用于排序
        Map<String, Anchor> anchorMap = new LinkedHashMap<>();
        // Anchors found in the text that match a chapter anchor are shown in the category. They
        // keep the chapter anchor's data, are keyed by title, and use the running count i as the
        // get fallback. Other anchors are hidden, have their title cleared, are keyed by their own
        // id, and fall back to -1.
        if (anchorMaps.size > 0) {
            Iterator<ObjectIntMap.Entry<Anchor>> entryIterator = anchorMaps.entries().iterator();
            Anchor clone;
            ObjectIntMap.Entry<Anchor> entry;
            Anchor chapterAnchor;
            int i = 1;
            while (entryIterator.hasNext()) {
                entry = entryIterator.next();
                chapterAnchor = getChapterAdapterAnchor(anchors, entry.key);
                if (chapterAnchor != null) {
                    clone = chapterAnchor.clone();
                    clone.setShowInCategory(true);
                    clone.setPos(anchorMaps.get(entry.key, i));
                    // Two shown anchors with the same title share one key, so the later one
                    // replaces the earlier.
                    anchorMap.put(clone.getTitle(), clone);
                    i++;
                } else {
                    clone = entry.key.clone();
                    clone.setShowInCategory(false);
                    clone.setPos(anchorMaps.get(entry.key, -1));
                    clone.setTitle("");
                    anchorMap.put(entry.key.getAnchor(), clone);
                }
            }
        }
        if (anchorMap.size() > 0) {
            String jsonString = JSON.toJSONString(anchorMap);
            indexFileOutputStream.writeAnchorPosIndex(ByteString.encodeUtf8(jsonString));
        } else {
            // An empty section is still written, so that the later sections follow in their usual
            // order.
            indexFileOutputStream.writeAnchorPosIndex(ByteString.EMPTY);
        }
        // background
        Pair<IntBuffer, List<List<PropertyValue>>> styleAttributes = indexer.getStyleAttributes();
        if (styleAttributes.second.size() > 0) {
            for (List<PropertyValue> atts : styleAttributes.second) {
                // Style attributes have no CSS file of their own, so a file path under path, the
                // chapter directory, is given as the base.
                normalizeBackground(path + File.separator + "0", atts, cssCtx);
            }
            String jsonString = JSON.toJSONString(styleAttributes.second);
            indexFileOutputStream.writeStyleAttr(ByteString.encodeUtf8(jsonString));
            indexFileOutputStream.writeStyleAttrIndex(Indexes.encodeHaffman(styleAttributes.first));
        } else {
            indexFileOutputStream.writeStyleAttr(ByteString.EMPTY);
            indexFileOutputStream.writeStyleAttrIndex(new byte[0]);
        }
        indexFileOutputStream.flush();
        indexFileOutputStream.close();
        String.format("parse xhtml cost +%dms", System.currentTimeMillis() - current);
        return new Key(bookId, chapterUid, key, Ints.toArray(bookStyleIDs), chapterStyleIDs);
    }

    /**
     * Parses cssFile (from cssCache if present) and matches every selector against the DOM. For
     * each matched node with a text range, it appends six ints: file hash, start, length, property
     * index, weight and sequence. Rule k stores its normal declarations at index 2k and its
     * important ones at 2k+1. For example, rule 3 matching a node at start 10, length 5, appends
     * hash,10,5,6,w,n, and when it has important declarations also hash,10,5,7,w+1000E6,n+1. It
     * returns the advanced sequence counter.
     */
    private static int parseStyle(final String bookId, int chapterUid, EPubIndexer indexer, final CSS.CSSParseContext cssCtx,
                                  Document dom, String attachPath, final String cssFile, List<Integer> bookStyleIDs, List<Integer> chapterStyleIDs,
                                  Cache<String, List<Rule>> cssCache, ExpandableIntBuffer styleIndex, int styleIndexInc) throws IOException {
        // Opened before the cache lookup, so a missing file throws here even when its rules are
        // already cached.
        UnicodeBOMInputStream in = new UnicodeBOMInputStream(new FileInputStream(cssFile)).skipBOM();
        int styleIndexFileHash = Hashes.BKDRHashPositiveInt(cssFile);
        boolean insertFirst = false;
        NodeSelector selector = new NodeSelector(dom);
        List<Rule> styles = cssCache.getIfPresent(cssFile);
        if (styles == null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                styles = CSSParser.parse(reader);
                reader.close();
            } catch (Exception e) {
                Log.e(TAG, "parse CSS " + cssFile + ", failed: " + e);
                // A file that fails to parse caches an empty list, so it is not parsed again and
                // yields no entries.
                styles = new LinkedList<>();
            }
            cssCache.put(cssFile, styles);
            insertFirst = true;
        }

        // The flag passed as isEBook here is whether the book is an uploaded one.
        styles = autoIntention(cssFile, styles, BookHelper.INSTANCE.isUploadBook(bookId));
        StyleList styleList = new StyleList();
        Deque<PropertyValue> normalPropertyValues;
        Deque<PropertyValue> importantPropertyValues;
        int start, length;
        for (Rule rule : styles) {
            List<PropertyValue> propertyValues = rule.getPropertyValues();
            normalizeBackground(cssFile, propertyValues, cssCtx);
            normalPropertyValues = Queues.newArrayDeque(Iterables.filter(propertyValues, new Predicate<PropertyValue>() {
                @Override
                public boolean apply(@NonNull PropertyValue input) {
                    return !input.isImportant();
                }
            }));
            importantPropertyValues = Queues.newArrayDeque(Iterables.filter(propertyValues, new Predicate<PropertyValue>() {
                @Override
                public boolean apply(PropertyValue input) {
                    return input.isImportant();
                }
            }));
            // The two adds per rule keep the normal and important indices at 2k and 2k+1, matching
            // the positions in the JSON written below.
            styleList.add(normalPropertyValues);
            final int stylePropIndex = styleList.size() - 1;
            styleList.add(importantPropertyValues);
            final int styleImportantPropIndex = styleList.size() - 1;

            for (Selector rSelector : rule.getSelectors()) {
                try {
                    List<Node> nodes = selector.select(CSSelly.parse(generify(rSelector)));
                    for (Node node:nodes) {
                        start = indexer.position(node);
                        length = indexer.length(node);
                        // Nodes the indexer has no position for, or with no text, add nothing.
                        if (start >= 0 && length > 0) {
                            styleIndex.put(styleIndexFileHash);
                            styleIndex.put(start);
                            styleIndex.put(length);
                            styleIndex.put(stylePropIndex);
                            styleIndex.put(rSelector.getWeight());
                            styleIndex.put(styleIndexInc++);
                            if (importantPropertyValues.size() > 0) {
                                styleIndex.put(styleIndexFileHash);
                                styleIndex.put(start);
                                styleIndex.put(length);
                                styleIndex.put(styleImportantPropIndex);
                                styleIndex.put(rSelector.getWeight() + getCSSImportantWeight(cssFile));
                                styleIndex.put(styleIndexInc++);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A selector that CSSelly or the selector engine rejects is logged and
                    // skipped; the rest of the rule still applies.
                    WeTeX.WTLog.log(4, TAG, "bookId:" + bookId + " cssFile:" + cssFile + " selector:" + (generify(rSelector)));
                }
            }
        }
        // Only a first parse writes the style list, to attachPath under the file's hash, replacing
        // any older file. Cached files keep their earlier JSON.
        if (insertFirst) {
            bookStyleIDs.add(styleIndexFileHash);
            String cssFilePath = attachPath + File.separator + styleIndexFileHash;
            File cacheFile = new File(cssFilePath);
            moai.io.Files.deleteQuietly(cacheFile);
            Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cssFilePath)));
            JSON.writeJSONStringTo(styleList, writer);
            writer.close();
        }
        // Added on every call, cached or not, so the Key lists each CSS file this chapter used.
        chapterStyleIDs.add(styleIndexFileHash);
        in.close();
        return styleIndexInc;
    }

    /**
     * The style list as the reader's storages name it (EPubParser.StyleList): the shared StyleList,
     * one deque of property values per style index.
     */
    public static class StyleList extends com.tencent.calvaza.reader.parser.epub.StyleList {
        /** Builds it from the stored JSON array, in the same way as the shared StyleList.from. */
        public static StyleList from(com.alibaba.fastjson.JSONArray array) {
            StyleList styleList = new StyleList();
            styleList.addAll(com.tencent.calvaza.reader.parser.epub.StyleList.Companion.from(array));
            return styleList;
        }
    }
}

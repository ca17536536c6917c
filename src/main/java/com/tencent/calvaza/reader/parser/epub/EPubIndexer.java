/*
 * Turns the parse events of one EPUB XHTML stream into plain reader text, and records where each
 * element starts in that text and how long it is. The Lagarto builder calls tag, text and comment
 * as it scans. createElementNode moves lastNode down to each new element, end tags move it back
 * up, and write appends only after the body has started, advancing wroteChars, in which all
 * offsets are measured. Text has its white space collapsed, special tags become their holder text,
 * style text goes into inlineStyle, and text inside pre or code is buffered and written in one go.
 * After end closes the writer, the getters read the collected maps, with posRedirect mapping
 * written offsets back to positions in the HTML source.
 */
package com.tencent.calvaza.reader.parser.epub;

import android.util.Pair;
import android.util.SparseIntArray;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.google.common.primitives.Ints;
import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.model.customize.Anchor;
import com.tencent.calvaza.reader.ThreadLocalWithCheck;
import com.tencent.calvaza.reader.WTPlugin;
import com.tencent.calvaza.reader.domain.CharElement;
import com.tencent.calvaza.reader.domain.NodeMeasureContext;
import com.tencent.calvaza.reader.feature.Audio;
import com.tencent.calvaza.reader.feature.FootNote;
import com.tencent.calvaza.reader.feature.Slider;
import com.tencent.calvaza.reader.parser.css.CSS;
import com.tencent.calvaza.reader.parser.css.CSSMap;
import com.tencent.calvaza.reader.util.collect.ObjectIntMap;
import com.tencent.calvaza.util.UIUtil;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import jodd.lagarto.dom.Element;
import jodd.lagarto.dom.LagartoDOMBuilder;
import jodd.lagarto.dom.LagartoDOMBuilderTagVisitor;
import jodd.lagarto.dom.Node;

import moai.io.ExpandableIntBuffer;

/**
 * Write EPUB html contents to text, and save position and styles for CharElement
 */
public class EPubIndexer extends LagartoDOMBuilderTagVisitor {
    /**
     * Text whose innermost open element is one of these tags is added to the DOM but never written
     * out.
     */
    private static final Tag[] sUnSupportTags = {HTMLTags.table, HTMLTags.tr, HTMLTags.td, HTMLTags.th, HTMLTags.caption,
            HTMLTags.colgroup, HTMLTags.thead, HTMLTags.tbody, HTMLTags.tfoot, HTMLTags.video, HTMLTags.rt};
    /**
     * Maps a tag name to the handler that handleSpecialTag calls for its start tag; the static
     * block fills it once.
     */
    private static final HashMap<CharSequence, TagParser> tagMap;
    /**
     * One 1024-char buffer per thread. text() fills it with collapsed characters and flushes it
     * each time it is full, so long text never needs a bigger array.
     */
    private static final ThreadLocalWithCheck<CharBuffer> threadLocalBuffer = new ThreadLocalWithCheck<CharBuffer>() {
        @Override
        protected boolean checkValueValidate(CharBuffer charBuffer) {
            // A buffer counts as valid only in its cleared state: position 0 and limit equal to
            // capacity.
            return charBuffer.limit() == charBuffer.capacity() && charBuffer.position() == 0;
        }

        @Override
        protected void clearInValidateValue(CharBuffer charBuffer) {
            ((Buffer) charBuffer).clear();
        }

        @Override
        protected CharBuffer initialValue() {
            return CharBuffer.allocate(1024);
        }

        @Override
        public CharBuffer get() {
            // Each get() hands the buffer back cleared, so nothing left by an earlier call
            // survives.
            return (CharBuffer) ((Buffer) super.get()).clear();
        }
    };
    /**
     * Last character appended to out, used by swallowExtraLineBreak to drop a newline that follows
     * another.
     */
    private char lastChar;
    /**
     * The innermost open element. It is set for each created element and moved to its parent on
     * each end tag, and write, savePosition and the tag handlers all act on it.
     */
    private Node lastNode;
    /**
     * Supplies index(), the scanner's current offset in the HTML, from which text() works out
     * source positions.
     */
    private final EPubParser scanner;

    /**
     * Handlers for tags that write output of their own, found through tagMap by the name of
     * wetexTag.
     */
    private enum SpecialTag implements TagParser {
        /**
         * Both img and image go through handleImage, which writes the img holder for either tag.
         */
        IMG(HTMLTags.img) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                parser.handleImage();
            }
        },
        IMGAE(HTMLTags.image) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                parser.handleImage();
            }
        },
        /**
         * A video writes the video holder and is also put into imageNodes, so isImage is true for
         * it.
         */
        VIDEO(HTMLTags.video) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                parser.handleVideo();
            }
        },
        A(HTMLTags.a) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                parser.handleAnchor();
            }
        },
        /**
         * The br is recorded as a zero-length node at the current offset, and the default onTag
         * then writes the br holder right after that point.
         */
        BR(HTMLTags.br) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                parser.handleBr();
                super.onTag(parser, tag);
            }
        },
        /**
         * hr uses only the default onTag, so it writes its holder but records no node of its own.
         */
        HR(HTMLTags.hr),
        LINK(HTMLTags.link) {
            @Override
            public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
                // Only a link that has an href and a rel of stylesheet is used. The resolved path
                // is removed before it is added, so a stylesheet linked twice keeps one entry,
                // moved to the end of cssFiles.
                if (tag.getAttributeValue("href") == null) {
                    return;
                }
                CharSequence rel = tag.getAttributeValue("rel");
                if (!"stylesheet".contentEquals(rel)) {
                    return;
                }
                CharSequence href = tag.getAttributeValue("href");
                String filePath = EPubIndexer.normalize(parser, href);
                // The stored path is whatever fixPathIfNeed returns for the raw href and the
                // normalized path.
                String fixPath = TranslationStylePathUtils.INSTANCE.fixPathIfNeed(href.toString(), filePath);
                parser.cssFiles.remove(fixPath);
                parser.cssFiles.add(fixPath);
                TranslationStylePathUtils.printPaths(parser.cssFiles);
            }
        };
        final Tag wetexTag;

        private SpecialTag(Tag wetexTag) {
            this.wetexTag = wetexTag;
        }

        @Override
        public boolean onText(EPubIndexer parser, String text) {
            return false;
        }

        @Override
        public boolean onBeforeTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
            return false;
        }

        /**
         * Inside pre or code, the holder joins the buffered segment, so it lands in order when
         * markBody flushes it. Elsewhere it is written at once.
         */
        @Override
        public void onTag(EPubIndexer parser, jodd.lagarto.Tag tag) {
            if (parser.codeNodeCount > 0) {
                parser.codeSegment.append(this.wetexTag.holder());
                return;
            }
            parser.write(this.wetexTag.holder());
        }

        @Override
        public void onAttribute(EPubIndexer parser, Node node, List<PropertyValue> p) {
        }

        /**
         * Special tags build no CharElement here.
         */
        @Override
        public CharElement createElement(NodeMeasureContext context, CSSMap style, String text, char lastChar) {
            return null;
        }
    }


    static {
        // Extend tags are added after the special tags, so a plugin tag with the same name
        // replaces the built-in handler.
        tagMap = new HashMap();
        for (SpecialTag tag : SpecialTag.values()) {
            tagMap.put(tag.wetexTag.tagName(), tag);
        }
        for (ExtendTag tag2 : WTPlugin.extendTags()) {
            tagMap.put(tag2.tagName(), tag2);
        }
    }

    /**
     * Nodes in the order their start was saved. savePosition() adds any unrecorded ancestors
     * outermost first, before the node itself.
     */
    private final Deque<Node> nodeOrder = new ArrayDeque();
    /**
     * Start offset of a node in the written text.
     */
    private final ObjectIntMap<Node> nodePosition = new ObjectIntMap();
    /**
     * Length of a node in written characters. Only nodes present here are emitted by
     * getStyleAttributes and parseTagNameIndex.
     */
    private final ObjectIntMap<Node> nodeLength = new ObjectIntMap();
    /**
     * Maps a written-text offset to an HTML source offset. It is filled by text(), by tag() for
     * self-closing tags and by the code flush in markBody.
     */
    private final SparseIntArray posRedirect = new SparseIntArray();
    private final Writer out;
    private final String basePath;
    /**
     * Number of ul or ol lists currently open, stored for each li as its list level.
     */
    private int level = 0;
    private final ObjectIntMap<Node> listLevel = new ObjectIntMap();
    private final ObjectIntMap<Node> listOrder = new ObjectIntMap();
    /**
     * One entry per open list, holding the number given to its latest li. tag() pushes 0 when a
     * list opens, so the first li gets 1.
     */
    private final Deque<Integer> listOrderStack = new ArrayDeque();
    /**
     * Pending start number from an ol start attribute. Integer.MIN_VALUE means none, and the next
     * li uses it up.
     */
    private int listStart = Integer.MIN_VALUE;
    /**
     * img, image and video nodes that received a length; isImage reads this set.
     */
    private final HashSet<Node> imageNodes = new HashSet();
    private final HashSet<Node> anchorNodes = new HashSet();
    /**
     * Anchor built from an element's id or name, mapped to the written offset at the moment the
     * element was created.
     */
    private final ObjectIntMap<Anchor> anchorMap = new ObjectIntMap();
    /**
     * Offsets before which a page break goes. They come from ?xml comments and, in savePageBreak,
     * from empty pagebreak elements.
     */
    private final Deque<Integer> pageBreaksBefore = new ArrayDeque();
    private final ObjectIntMap<Node> pageBreaks = new ObjectIntMap();
    private final Deque<String> cssFiles = new ArrayDeque();
    /**
     * Text of style elements, diverted here by parseInlineStyle instead of being written.
     */
    private final StringBuilder inlineStyle = new StringBuilder();
    /**
     * Characters written to out so far; every position in this class is measured against it.
     */
    private int wroteChars = 0;
    /**
     * Scratch stack reused by savePosition() so that it does not allocate on each write.
     */
    private Deque<Node> parentNodes = new ArrayDeque();
    /**
     * Nothing reaches out until the body start tag sets this, and the body end tag clears it.
     */
    private boolean bodyStarted = false;
    /**
     * Depth of open pre and code elements. While it is positive, text and holders are buffered in
     * codeSegment instead of being written.
     */
    private int codeNodeCount = 0;
    private StringBuilder codeSegment = new StringBuilder();
    /**
     * Text pieces seen inside the current code segment, each with its node and HTML start.
     * markBody resolves them to written offsets when it flushes.
     */
    private List<CodeNode> codeNodes = new ArrayList();
    private final Pattern titlePattern = Pattern.compile("h[1-6]");
    /**
     * Splits each style declaration into name and value on ':'; commaSplitter first splits the
     * style attribute into declarations on ';'.
     */
    private Splitter splitter = Splitter.on(":").trimResults();
    private Splitter commaSplitter = Splitter.on(";").trimResults();
    private final Splitter spaceSplitter = Splitter.on(" ").trimResults().omitEmptyStrings();

    /**
     * One piece of text inside pre or code, kept until the segment is flushed so that its written
     * offset can be found.
     */
    private class CodeNode {
        Node node;
        CharSequence charSequence;
        int htmlPos;

        public CodeNode(Node node, CharSequence charSequence, int htmlPos) {
            this.node = node;
            this.charSequence = charSequence;
            this.htmlPos = htmlPos;
        }
    }

    /**
     * The writer receives the body text and is closed in end(). basePath is the directory that
     * relative links are resolved against.
     */
    EPubIndexer(EPubParser scanner, LagartoDOMBuilder builder, Writer writer, String basePath) {
        super(builder);
        this.scanner = scanner;
        this.out = writer;
        this.basePath = basePath;
    }

    /**
     * Decides whether a run made only of spaces is kept. It climbs from lastNode to the nearest p
     * or h1 to h6 element and keeps the run only when that element has more than one child. So the
     * space in <p><b>a</b> <i>b</i></p> is written, while a lone space in <p> </p>, or one outside
     * any paragraph or heading, is dropped.
     */
    private boolean canSkipWhiteSpace() {
        boolean z = false;
        if (this.lastNode == null) {
            return false;
        }
        Node node = this.lastNode;
        while (true) {
            String nodeName = node.getNodeName();
            if (nodeName != null) {
                if (nodeName.equals(HTMLTags.p.tagName())) {
                    if (node.getChildNodesCount() <= 1) {
                        return z;
                    }
                    return true;
                } else if (nodeName.startsWith("h") && this.titlePattern.matcher(nodeName).matches()) {
                    if (node.getChildNodesCount() <= 1) {
                        return z;
                    }
                    return true;
                }
            }
            node = node.getParentNode();
            if (node == null) {
                return z;
            }
        }
    }

    /**
     * Only marks the current a element; parseAnchorNodes reads its href later.
     */
    private void handleAnchor() {
        this.anchorNodes.add(this.lastNode);
    }

    private void handleBr() {
        // A new br Element, not lastNode, gets the zero-length record, so each break shows up as
        // its own span in the index.
        Element brNode = new Element(getDocument(), "br");
        savePosition(brNode, this.wroteChars);
        saveLength(brNode, 0);
    }

    /**
     * Writing the holder makes write() record lastNode's start first, so the saved length equals
     * the holder's length. A node outside the body gets no start and is skipped, and a node that
     * already has a length is not measured again.
     */
    private void handleImage() {
        write(HTMLTags.img.holder());
        if (this.nodePosition.containsKey(this.lastNode) && !this.nodeLength.containsKey(this.lastNode)) {
            saveLength(this.lastNode, this.wroteChars - this.nodePosition.get(this.lastNode, 0));
            this.imageNodes.add(this.lastNode);
        }
    }

    private void handleVideo() {
        write(HTMLTags.video.holder());
        if (this.nodePosition.containsKey(this.lastNode) && !this.nodeLength.containsKey(this.lastNode)) {
            saveLength(this.lastNode, this.wroteChars - this.nodePosition.get(this.lastNode, 0));
            this.imageNodes.add(this.lastNode);
        }
    }

    /**
     * tag() calls this right after super.tag on start tags, and on end tags before lastNode moves
     * up.
     */
    private void markBody(jodd.lagarto.Tag tag, boolean start) {
        if (HTMLTags.body.tagName().contentEquals(tag.getName())) {
            this.bodyStarted = start;
        }
        // Each start or end of pre or code changes the counter and then flushes whatever is
        // buffered, so code text is written at that boundary.
        if (matchNodeName(this.lastNode, HTMLTags.pre, HTMLTags.code)) {
            if (start) {
                this.codeNodeCount++;
            } else {
                this.codeNodeCount--;
            }
            if (this.codeSegment.length() > 0) {
                String code = this.codeSegment.toString();
                int index = 0;
                // Each buffered piece is searched for in the code starting from index. Its written
                // offset is mapped to its HTML start, and a span is recorded for nodes other than
                // pre or code. Example: wroteChars 10, code "foo bar", foo at HTML 100 and bar at
                // 120. foo is found at 0 (10 maps to 100), the next search starts at 3, and bar is
                // found at 4 (14 maps to 120).
                for (CodeNode cnode : this.codeNodes) {
                    String str = cnode.charSequence.toString();
                    int pos = code.indexOf(str, index);
                    if (pos != -1) {
                        this.posRedirect.append(this.wroteChars + pos, cnode.htmlPos);
                        int len = str.length();
                        if (!matchNodeName(cnode.node, HTMLTags.pre, HTMLTags.code)) {
                            savePosition(cnode.node, this.wroteChars + pos);
                            saveLength(cnode.node, len);
                        }
                        pos = index + len;
                    } else {
                        // A piece that is not found is mapped at the search index, and the search
                        // moves on by its count of non-white-space characters.
                        this.posRedirect.append(this.wroteChars + index, cnode.htmlPos);
                        pos = index + UIUtil.nonWhiteSpaceCount(cnode.charSequence.toString());
                    }
                    index = pos;
                }
                // The offsets above were computed from wroteChars before this write, which is why
                // the write comes after them.
                write(code);
                this.codeNodes.clear();
                this.codeSegment.setLength(0);
            }
        }
        // Block tags write a newline on both start and end, and write() drops it when the output
        // is empty or already ends with one.
        if (Tags.get().isBlock(tag.getName())) {
            write("\n");
        }
    }

    private boolean matchNodeName(Node lastNode, Tag... tags) {
        if (lastNode == null || !Tags.match(lastNode.getNodeName(), tags)) {
            return false;
        }
        return true;
    }

    /**
     * Example: basePath OEBPS/Text and path ../Images/a.png give OEBPS/Images/a.png. A path
     * starting with / is returned unchanged, and a null or empty path gives null.
     */
    public static String normalize(EPubIndexer indexer, CharSequence path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // relative paths are resolved against the base path
        if (path.length() > 0 && path.charAt(0) != '/') {
            return Files.simplifyPath(indexer.basePath + File.separator + path);
        }
        return path.toString();
    }

    /**
     * Rebuilds a background value as a comma-separated list of url(...) entries. http links and
     * paths starting with / are kept, and others are resolved against the directory of baseFile.
     * When no url is parsed, the value is returned unchanged. Example: with baseFile
     * OEBPS/Styles/a.css, a url of ../img/b.png becomes url(OEBPS/img/b.png).
     */
    static String normalizeBackground(String baseFile, String value, CSS.CSSParseContext ctx) {
        String[] urls = (String[]) CSS.Background.BACKGROUND_IMAGE.parse(value, ctx);
        if (urls.length < 1) {
            return value;
        }
        StringBuilder sb = new StringBuilder();
        for (String url : urls) {
            sb.append(",url(");
            if (url.startsWith("https://") || url.startsWith("http")) {
                sb.append(url);
            } else if (url.startsWith("/")) {
                sb.append(url);
            } else {
                sb.append(Files.simplifyPath(new File(baseFile).getParent() + File.separator + url));
            }
            sb.append(")");
        }
        // Every entry is written with a leading comma, so the first character is cut off.
        return sb.substring(1);
    }

    /**
     * Resolves each photo's image path with normalize and re-serializes the list. A photo whose
     * path normalizes to null or empty keeps its old value.
     */
    private String normalizePhotoList(String value) {
        List<Slider.PhotoInfo> photos = Slider.deserialize(value);
        for (Slider.PhotoInfo info : photos) {
            String src = normalize(this, info.image);
            if (!Strings.isNullOrEmpty(src)) {
                info.image = src;
            }
        }
        return Slider.serialize(photos);
    }

    /**
     * For a recorded a element with an href, adds the href as the HREF property. Photo lists and
     * audio links get their paths normalized first, and any other href is passed on unchanged.
     */
    private void parseAnchorNodes(Node node, List<PropertyValue> p) {
        if (this.anchorNodes.contains(node)) {
            String href = node.getAttribute("href");
            if (href != null) {
                if (Slider.isPhotoList(href)) {
                    href = normalizePhotoList(href);
                } else if (Audio.isAudio(href)) {
                    href = Audio.serialize(normalize(this, Audio.deserialize(href)));
                }
                p.add(new PropertyValue(CSS.Special.HREF.propertyName(), href));
            }
        }
    }

    /**
     * For nodes in imageNodes, the source is the first non-empty value of src, data-src or
     * xlink:href. http and https links are kept and other paths are resolved with normalize.
     * Nothing is added when no source is found.
     */
    private void parseImageNodes(Node node, List<PropertyValue> p) {
        if (isImage(node)) {
            String src = node.getAttribute("src");
            if (Strings.isNullOrEmpty(src)) {
                src = node.getAttribute("data-src");
            }
            if (Strings.isNullOrEmpty(src)) {
                src = node.getAttribute("xlink:href");
            }
            if (!Strings.isNullOrEmpty(src) && !src.startsWith("http://") && !src.startsWith("https://")) {
                src = normalize(this, src);
            }
            if (!Strings.isNullOrEmpty(src)) {
                p.add(new PropertyValue(CSS.Special.SRC.propertyName(), src));
                String clazz = node.getAttribute("class");
                if (!Strings.isNullOrEmpty(clazz)) {
                    p.add(new PropertyValue(CSS.Special.CLASS.propertyName(), clazz));
                }
                if ("fullscreen".equals(node.getAttribute("id"))) {
                    p.add(new PropertyValue(CSS.QRFeature.FULLPAGE.propertyName(), "1"));
                }
                String alt = node.getAttribute("alt");
                // A footnote image carries its alt text as its link. Otherwise, an image marked
                // active="true" whose parent is not an a becomes a one-photo slider link.
                if (containClass(node, "qqreader-footnote")) {
                    if (alt != null) {
                        p.add(new PropertyValue(CSS.Special.HREF.propertyName(), FootNote.serialize(alt)));
                    }
                } else if (!Tags.match(node.getParentNode().getNodeName(), HTMLTags.a) && "true".equals(node.getAttribute("active"))) {
                    List<Slider.PhotoInfo> list = new LinkedList();
                    list.add(new Slider.PhotoInfo(src, alt));
                    p.add(new PropertyValue(CSS.Special.HREF.propertyName(), Slider.serialize(list)));
                }
            }
        }
    }

    /**
     * Called from write(), so all text under a style element, comments included, ends up in
     * inlineStyle and never advances wroteChars.
     */
    private boolean parseInlineStyle(CharSequence text) {
        if (this.lastNode == null || !"style".equals(this.lastNode.getNodeName())) {
            return false;
        }
        this.inlineStyle.append(text);
        return true;
    }

    /**
     * Only li elements seen by createElementNode have a level, and each of them gets both level
     * and order properties.
     */
    private void parseListNodes(Node node, List<PropertyValue> p) {
        if (HTMLTags.li.tagName().equals(node.getNodeName())) {
            int level = this.listLevel.get(node, -1);
            if (level >= 0) {
                p.add(new PropertyValue(CSS.Special.LISTLEVEL.propertyName(), String.valueOf(level)));
                p.add(new PropertyValue(CSS.Special.LISTORDER.propertyName(), String.valueOf(this.listOrder.get(node, 0))));
            }
        }
    }

    /**
     * Adds a page-break-before: always property list for each positive offset. Each one gets four
     * ints: the offset, length 1, its list index and the running index; the method returns the
     * next running index. One leading 0 is dropped first. Example: offsets 0, 120 and 350,
     * starting from index 0, give entries at 120 and 350 with indexes 0 and 1, and the method
     * returns 2.
     */
    private int parsePageBreak(List<List<PropertyValue>> allProperty, ExpandableIntBuffer positions, int currentIndex, Deque<Integer> pageBreaks, CSS.Layout pageBreakBefore) {
        if (pageBreaks.size() <= 0) {
            return currentIndex;
        }
        if (((Integer) pageBreaks.peekFirst()).intValue() == 0) {
            pageBreaks.pollFirst();
        }
        Deque copy = new ArrayDeque(pageBreaks);
        while (copy.size() > 0) {
            int position = ((Integer) copy.pollFirst()).intValue();
            if (position > 0) {
                List<PropertyValue> breakProp = new LinkedList();
                breakProp.add(new PropertyValue(pageBreakBefore.propertyName(), CSS.PageBreak.ALWAYS.value()));
                allProperty.add(breakProp);
                positions.put(position);
                positions.put(1);
                positions.put(allProperty.size() - 1);
                positions.put(currentIndex);
                currentIndex++;
            }
        }
        return currentIndex;
    }

    private void saveLength(Node node, int len) {
        this.nodeLength.put(node, len);
    }

    /**
     * Adds the offsets of pagebreak elements that hold no text to pageBreaksBefore. It then passes
     * on a sorted copy, so the breaks come out in offset order.
     */
    private int savePageBreak(List<List<PropertyValue>> allProperty, ExpandableIntBuffer positions, int currentIndex) {
        Iterator it = this.pageBreaks.keys().iterator();
        while (it.hasNext()) {
            Node pNode = (Node) it.next();
            if (pNode.getTextContent().length() == 0) {
                this.pageBreaksBefore.add(Integer.valueOf(this.pageBreaks.get(pNode, 0)));
            }
        }
        LinkedList copy = new LinkedList(this.pageBreaksBefore);
        Collections.sort(copy);
        return parsePageBreak(allProperty, positions, currentIndex, copy, CSS.Layout.PAGE_BREAK_BEFORE);
    }

    /**
     * If lastNode has no start yet, it gets the current offset. Before that, every ancestor
     * without a start gets the same offset, outermost first, up to the nearest ancestor that
     * already has one. This keeps parents ahead of their children in nodeOrder.
     */
    private void savePosition() {
        if (!this.nodePosition.containsKey(this.lastNode)) {
            Node node = this.lastNode;
            this.parentNodes.clear();
            while (true) {
                node = node.getParentNode();
                if (node == null || this.nodePosition.containsKey(node)) {
                    break;
                }
                this.parentNodes.add(node);
            }
            while (true) {
                node = (Node) this.parentNodes.pollLast();
                if (node != null) {
                    savePosition(node, this.wroteChars);
                } else {
                    savePosition(this.lastNode, this.wroteChars);
                    return;
                }
            }
        }
    }

    /**
     * A lone newline is dropped at the very start of the output or right after another newline, so
     * stacked block boundaries produce one newline.
     */
    private boolean swallowExtraLineBreak(CharSequence text) {
        if ("\n".contentEquals(text)) {
            if ('\n' == this.lastChar) {
                return true;
            }
            if (this.wroteChars == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies an attribute such as width or height as a style property when the node has it.
     */
    public void attrAsStyle(Node node, List<PropertyValue> p, String prop) {
        if (node.hasAttribute(prop)) {
            p.add(new PropertyValue(prop, node.getAttribute(prop)));
        }
    }

    @Override
    public void comment(CharSequence text) {
        // A comment whose text starts with ?xml marks the current offset for a page break.
        // Comments inside a style element are passed to write, which diverts them into
        // inlineStyle.
        if (((String) text).startsWith("?xml")) {
            this.pageBreaksBefore.add(Integer.valueOf(this.wroteChars));
        }
        super.comment(text);
        if (this.lastNode != null && this.lastNode.getNodeName() != null && this.lastNode.getNodeName().equals("style")) {
            write(text);
        }
    }

    /**
     * Compares cls against whole space-separated class names, so pagebreak does not match
     * pagebreak2.
     */
    public boolean containClass(Node node, String cls) {
        if (node == null) {
            return false;
        }
        String clazz = node.getAttribute("class");
        if (clazz == null) {
            return false;
        }
        boolean result = this.spaceSplitter.splitToList(clazz).indexOf(cls) >= 0;
        return result;
    }

    /**
     * Besides building the element, records the state that is later read per node. That covers an
     * anchor at the current offset for its id (or its name when there is no id), pagebreak
     * elements, an ol start number, and the level and number of each li.
     */
    @Override
    protected Element createElementNode(jodd.lagarto.Tag tag) {
        Element element = super.createElementNode(tag);
        this.lastNode = element;
        if (element != null) {
            String id = element.getAttribute("id");
            if (id == null) {
                id = this.lastNode.getAttribute("name");
            }
            if (id != null) {
                Anchor a = new Anchor();
                a.setAnchor(id);
                this.anchorMap.put(a, this.wroteChars);
            }
        }
        if (containClass(this.lastNode, "pagebreak")) {
            this.pageBreaks.put(this.lastNode, this.wroteChars);
        }
        String val;
        if (Tags.match(this.lastNode.getNodeName(), new Tag[]{HTMLTags.ol})) {
            val = this.lastNode.getAttribute("start");
            if (val != null) {
                try {
                    // A start value that is not a number is ignored, and a ul clears any pending
                    // start.
                    this.listStart = Integer.parseInt(val.trim());
                } catch (NumberFormatException e) {
                }
            }
        } else if (Tags.match(this.lastNode.getNodeName(), new Tag[]{HTMLTags.ul})) {
            this.listStart = Integer.MIN_VALUE;
        }
        if (Tags.match(this.lastNode.getNodeName(), new Tag[]{HTMLTags.li})) {
            this.listLevel.put(this.lastNode, this.level);
            // The li first takes a pending ol start, and a numeric value attribute overrides it.
            // Failing both, it takes the previous number in this list plus one. Example: <ol
            // start="5"> gives 5 to the first li and 6 to the next. Without a start, tag() pushed
            // 0, so the first li gets 1. The chosen number replaces the top of the stack for the
            // next li.
            Integer pos = (Integer) this.listOrderStack.pollLast();
            int order = this.listStart;
            val = this.lastNode.getAttribute("value");
            if (val != null) {
                try {
                    order = Integer.parseInt(val.trim());
                } catch (NumberFormatException e2) {
                }
            }
            if (order == Integer.MIN_VALUE) {
                int i;
                if (pos == null) {
                    i = -1;
                } else {
                    i = pos.intValue();
                }
                order = i + 1;
            }
            this.listStart = Integer.MIN_VALUE;
            this.listOrderStack.addLast(Integer.valueOf(order));
            this.listOrder.put(this.lastNode, order);
        }
        return element;
    }

    /**
     * Closes the writer once the document ends, so the getters are read after this. An IOException
     * becomes a RuntimeException.
     */
    @Override
    public void end() {
        super.end();
        try {
            this.out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Translates each anchor's written offset into an HTML source position through posRedirect,
     * keeping the anchors whose result is not -1.
     */
    public ObjectIntMap<Anchor> getAnchorMaps() {
        ObjectIntMap<Anchor> result = new ObjectIntMap();
        Iterator it = this.anchorMap.keys().iterator();
        while (it.hasNext()) {
            Anchor key = (Anchor) it.next();
            int pos = this.posRedirect.get(this.anchorMap.get(key, -1));
            if (pos != -1) {
                result.put(key, pos);
            }
        }
        return result;
    }

    /**
     * Returns the live deque itself.
     */
    public Deque<String> getCSSFiles() {
        return this.cssFiles;
    }

    public String getInlineStyle() {
        return this.inlineStyle.toString();
    }

    /**
     * Builds the style index. Page breaks come first, then each measured node in nodeOrder that
     * yields at least one property. Each entry is four ints: start, length, index into the
     * returned property lists and running index. Both counters start at 0 and rise together, so
     * the last two ints are equal in every entry.
     */
    Pair<IntBuffer, List<List<PropertyValue>>> getStyleAttributes() {
        IntBuffer intBuffer;
        List<List<PropertyValue>> result = new LinkedList();
        ExpandableIntBuffer positions = ExpandableIntBuffer.allocate();
        int currentIndex = savePageBreak(result, positions, 0);
        for (Node node : this.nodeOrder) {
            if (this.nodeLength.containsKey(node)) {
                List<PropertyValue> p = new LinkedList();
                attrAsStyle(node, p, CSS.BoxSize.WIDTH);
                attrAsStyle(node, p, CSS.BoxSize.HEIGHT);
                parseImageNodes(node, p);
                parseAnchorNodes(node, p);
                for (ExtendTag extendTag : WTPlugin.extendTags()) {
                    extendTag.onAttribute(this, node, p);
                }
                parseListNodes(node, p);
                if (node.hasAttribute("style")) {
                    for (String s : this.commaSplitter.splitToList(node.getAttribute("style").trim())) {
                        List<String> split = this.splitter.splitToList(s);
                        if (split.size() == 2) {
                            p.add(new PropertyValue((String) split.get(0), (String) split.get(1)));
                        }
                    }
                }
                if (p.size() > 0) {
                    result.add(p);
                    positions.put(this.nodePosition.get(node, 0));
                    positions.put(this.nodeLength.get(node, 0));
                    positions.put(result.size() - 1);
                    positions.put(currentIndex);
                    currentIndex++;
                }
            }
        }
        intBuffer = positions.finish();
        return new Pair(intBuffer, result);
    }

    /**
     * Counts every written character, newlines and tag holders included.
     */
    public int getWordCount() {
        return this.wroteChars;
    }

    /**
     * Only start tags, self-closing ones included, reach a handler; end tags do nothing here.
     */
    public void handleSpecialTag(jodd.lagarto.Tag tag) {
        if (tag.getType().isStartingTag()) {
            TagParser parser = (TagParser) tagMap.get(tag.getName());
            if (parser != null) {
                parser.onTag(this, tag);
            }
        }
    }

    public boolean isImage(Node node) {
        return this.imageNodes.contains(node);
    }

    /**
     * Returns -1 for a node that never got a length.
     */
    public int length(Node node) {
        return this.nodeLength.get(node, -1);
    }

    /**
     * For each measured node whose name is a known tag, puts three ints: tag index, start and
     * length. Each distinct start or end offset that has a posRedirect entry is collected with its
     * HTML position. The returned array holds the sorted written offsets followed by the sorted
     * HTML positions.
     */
    public Pair<IntBuffer, int[]> parseTagNameIndex() {
        ExpandableIntBuffer result = ExpandableIntBuffer.allocate();
        TreeSet<Integer> originalPos = new TreeSet();
        TreeSet<Integer> parsedPos = new TreeSet();
        for (Node node : this.nodeOrder) {
            if (this.nodeLength.containsKey(node)) {
                Tag mTag = null;
                try {
                    // A name that is not a known tag throws here, and that node is skipped.
                    mTag = Tags.get().of(node.getNodeName());
                } catch (Exception e) {
                }
                if (mTag != null) {
                    result.put(mTag.index());
                    int pos = this.nodePosition.get(node, 0);
                    result.put(pos);
                    int end = this.nodeLength.get(node, 0);
                    result.put(end);
                    if (this.posRedirect.indexOfKey(pos) >= 0 && originalPos.add(Integer.valueOf(pos))) {
                        parsedPos.add(Integer.valueOf(this.posRedirect.get(pos)));
                    }
                    pos += end;
                    if (this.posRedirect.indexOfKey(pos) >= 0 && originalPos.add(Integer.valueOf(pos))) {
                        parsedPos.add(Integer.valueOf(this.posRedirect.get(pos)));
                    }
                }
            }
        }
        // parsedPos is a set, so the sizes differ when two written offsets map to the same HTML
        // position; checkState then throws IllegalStateException.
        Preconditions.checkState(originalPos.size() == parsedPos.size(), String.format("parsed.size() = %d should equals original.size() = %d", new Object[]{Integer.valueOf(originalPos.size()), Integer.valueOf(parsedPos.size())}));
        List<Integer> redirected = new ArrayList();
        redirected.addAll(originalPos);
        redirected.addAll(parsedPos);
        return Pair.create(result.finish(), Ints.toArray(redirected));
    }

    /**
     * Returns -1 for a node that never got a start.
     */
    public int position(Node node) {
        return this.nodePosition.get(node, -1);
    }

    @Override
    public void tag(jodd.lagarto.Tag tag) {
        // List tags change the nesting level and open or close a numbering entry before the
        // builder sees the tag.
        if (Tags.match(tag.getName(), new Tag[]{HTMLTags.ul, HTMLTags.ol})) {
            if (tag.getType().isStartingTag()) {
                this.level++;
                this.listOrderStack.addLast(Integer.valueOf(0));
            } else if (tag.getType().isEndingTag()) {
                this.level--;
                this.listOrderStack.pollLast();
            }
        }
        super.tag(tag);
        if (tag.getType().isStartingTag()) {
            markBody(tag, true);
            // A self-closing tag counts as both starting and ending, and its tag position is
            // mapped at the current offset.
            if (tag.getType().isEndingTag()) {
                this.posRedirect.append(this.wroteChars, tag.getTagPosition());
            }
        }
        // Plugin tags may claim the tag in onBeforeTag; only an unclaimed tag goes on to the
        // special handlers.
        boolean processed = false;
        for (ExtendTag extendTag : WTPlugin.extendTags()) {
            processed |= extendTag.onBeforeTag(this, tag);
        }
        if (!processed) {
            handleSpecialTag(tag);
        }
        // On an end tag, the closing element's length runs to the current offset. Ancestors that
        // have a start also get a length measured from the closing element's start, which is
        // replaced when each ancestor's own end tag arrives.
        if (tag.getType().isEndingTag()) {
            markBody(tag, false);
            if (this.lastNode != null) {
                if (this.nodePosition.containsKey(this.lastNode)) {
                    saveLength(this.lastNode, this.wroteChars - this.nodePosition.get(this.lastNode, 0));
                }
                Node n = this.lastNode;
                while (true) {
                    n = n.getParentNode();
                    if (n == null) {
                        break;
                    } else if (this.nodePosition.containsKey(n)) {
                        saveLength(n, this.wroteChars - this.nodePosition.get(this.lastNode, 0));
                    }
                }
                this.lastNode = this.lastNode.getParentNode();
            }
        }
    }

    /**
     * The served lagarto hands the text over without its length in the html: it emits the text when
     * the next tag starts, so the text ends where the scanner stands and its length is the offset.
     */
    @Override
    public void text(CharSequence text) {
        text(text, text.length());
    }

    /**
     * type is the text's length in the HTML, so scanner.index() - type is where the text began in
     * the source.
     */
    public void text(CharSequence text, int type) {
        boolean handled = false;
        if (text.length() > 0) {
            if (this.codeNodeCount > 0) {
                this.codeNodes.add(new CodeNode(this.lastNode, text, this.scanner.index() - type));
            } else {
                this.posRedirect.append(this.wroteChars, this.scanner.index() - type);
            }
        }
        super.text(text);
        // Only lastNode is checked, so text inside an element nested in a table cell is still
        // written.
        if (matchNodeName(this.lastNode, sUnSupportTags)) {
            return;
        }
        if (this.codeNodeCount > 0) {
            this.codeSegment.append(text);
            return;
        }
        // count the leading white space
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\n' && c != '\r' && c != ' ') {
                break;
            }
            count++;
        }
        // Example: text "  ab" starting at HTML 200 is mapped to 201, the last of the two leading
        // spaces. That is the space the single collapsed space stands for, so "a" at the next
        // written offset lines up with 202.
        if (count > 0) {
            int wrote = this.wroteChars;
            this.posRedirect.append(wrote, (this.posRedirect.get(wrote) + count) - 1);
        }
        CharBuffer charBuffer = threadLocalBuffer.getWithCheck();
        int spaceRun = 0;
        boolean whitePrefix = true;
        // CR and LF become spaces, and any run of spaces is kept as one; tabs count as ordinary
        // characters. spaceRun carries over a buffer flush, so a run split across it still
        // collapses.
        for (int i = 0; i < text.length(); i++) {
            char c2 = text.charAt(i);
            if (c2 == '\n' || c2 == '\r') {
                c2 = ' ';
            }
            if (c2 == ' ') {
                spaceRun++;
                // collapse consecutive white space into one
                if (spaceRun > 1) {
                    continue;
                }
            } else {
                spaceRun = 0;
            }
            whitePrefix &= c2 == ' ';
            charBuffer.put(c2);
            if (!charBuffer.hasRemaining()) {
                // A full buffer is written unless it holds only spaces that canSkipWhiteSpace
                // rejects, in which case the chunk is thrown away.
                if (!whitePrefix || canSkipWhiteSpace()) {
                    write(new String(charBuffer.array(), 0, charBuffer.position()));
                }
                ((Buffer) charBuffer).clear();
                whitePrefix = true;
            }
        }
        // Only the last chunk is offered to plugin tags, and it is written only if none of them
        // claims it.
        if (charBuffer.position() > 0 && (!whitePrefix || canSkipWhiteSpace())) {
            String str = new String(charBuffer.array(), 0, charBuffer.position());
            for (ExtendTag extendTag : WTPlugin.extendTags()) {
                handled |= extendTag.onText(this, str);
            }
            if (!handled) {
                write(str);
            }
        }
    }

    public void write(CharSequence str) {
        try {
            // The order matters: a repeated newline is dropped first, then style text is diverted,
            // and only inside the body is anything appended. Text other than a bare newline first
            // gives lastNode its start, so a newline alone never opens a node's span.
            if (swallowExtraLineBreak(str)) {
                return;
            }
            if (parseInlineStyle(str)) {
                return;
            }
            if (this.bodyStarted) {
                if (!str.equals("\n")) {
                    savePosition();
                }
                this.out.append(str);
                this.wroteChars += str.length();
                if (str.length() > 0) {
                    this.lastChar = str.charAt(str.length() - 1);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void attrAsStyle(Node node, List<PropertyValue> p, CSS.CSSProperty property) {
        attrAsStyle(node, p, property.propertyName());
    }

    /**
     * Overwrites any earlier start, but appends the node to nodeOrder on every call.
     */
    private void savePosition(Node node, int writen) {
        this.nodePosition.put(node, writen);
        this.nodeOrder.add(node);
    }
}

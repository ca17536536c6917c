/*
 * Enumerates HTML element names as Tag values; constants built with true are block-level, and
 * those built through the no-argument constructor are inline. Every constant registers itself with
 * the Tags singleton while the enum initializes, so name and index lookups in Tags work once this
 * enum has loaded. A few constants override holder(), a short string that stands for the element
 * in text, and replacement(), a readable label; Tags.replace maps a holder's first character back
 * to that label. index() is the ordinal, which ties each tag's identity to its place in the
 * declaration.
 */
package com.tencent.calvaza.reader.parser.epub;

public enum HTMLTags implements Tag {
    base, title, meta, link, style,
    html(true), address, article(true), body(true), footer(true), header(true),
    h1(true), h2(true), h3(true), h4(true), h5(true), h6(true), hgroup(true),
    nav(true), section(true),
    dd(true), div(true), dl(true), dt(true), figcaption(true), figure(true),
    /**
     * hr stays inline through the no-argument constructor, and in text it stands for itself with a
     * single dash.
     */
    hr {
        @Override
        public String holder() {
            return HR_HOLDER;
        }
    }, li(true), main(true), ol(true), p(true), pre(true), ul(true),
    blockquote(true),
    a, abbr, b, bdi, bdo,
    /**
     * br stands for a newline, and it keeps the empty default replacement, so only its holder
     * appears.
     */
    br() {
        @Override
        public String holder() {
            return BR_HOLDER;
        }
    }, cite, code, data, dfn, em, i, kbd, mark, q, rp, rt, rtc, ruby,
    samp, small, span, strong, sub, sup, time, u, var, wbr,
    area, audio,
    img() {
        @Override
        public String holder() {
            return IMAGE_HOLDER;
        }

        @Override
        public String replacement() {
            return IMAGE_REPLACEMENT;
        }
    }, map(true),
    track,
    /**
     * video is block-level and has its own holder and label. iframe below gets a holder but keeps
     * the empty default replacement.
     */
    video(true) {
        @Override
        public String holder() {
            return VIDEO_HOLDER;
        }

        @Override
        public String replacement() {
            return VIDEO_REPLACEMENT;
        }
    }, embed(true),
    iframe(true) {
        @Override
        public String holder() {
            return IFRAME_HOLDER;
        }
    },
    object(true), param, source,
    canvas(true), noscript, script,
    del, ins,
    table(true), thead(true), tfoot(true), tbody, colgroup, caption,
    tr, td, th, button, datalist, fieldset, form(true), input, keygen,
    label, legend, meter, optgroup, option, output(true), progress, select, textarea,
    details, dialog, menu, menuitem, summary,
    content, decorator, element, shadow, template,
    acronym, applet, basefont, big, blink, center, dir, frame(true), frameset, isindex,
    listing, noembed, plaintext, spacer, strike, tt, xmp,

    /**
     * image shares img's holder and label, so both spellings become the same placeholder and the
     * same replacement text.
     */
    image() {
        @Override
        public String holder() {
            return IMAGE_HOLDER;
        }

        @Override
        public String replacement() {
            return IMAGE_REPLACEMENT;
        }
    }, _keeplast,

    /**
     * 章节的最后，占位符
     */
    chapterlast() {
        @Override
        public String holder() {
            return CHAPTER_LAST_HOLDER;
        }
    };

    private static final String BR_HOLDER = "\n";
    /**
     * CharTag.matchCharTag tests for this same character, so text carrying chapterlast's holder
     * yields a ChapterFunElement there.
     */
    private static final String CHAPTER_LAST_HOLDER = "\uF108";

    private static final String HR_HOLDER = "-";
    private static final String IFRAME_HOLDER = "\uF105";
    private static final String IMAGE_HOLDER = "\uF100";
    private static final String IMAGE_REPLACEMENT = "[插图]";
    private static final String VIDEO_HOLDER = "\uF101";
    private static final String VIDEO_REPLACEMENT = "[视频]";
    private final boolean mIsBlock;

    /**
     * Runs once per constant during enum initialization, inserting the constant at position
     * ordinal() in Tags.tags and under name() in Tags.tagNames. Tags.build must run after this so
     * that its values array and per-tag properties include these constants.
     */
    HTMLTags(boolean isBlock) {
        this.mIsBlock = isBlock;

        Tags instance = Tags.get();
        instance.tags.add(ordinal(), this);
        instance.tagNames.put(name(), this);
    }

    HTMLTags() {
        this(false);
    }

    /**
     * The index is the ordinal, so inserting or reordering constants shifts every later index and
     * the Tags.property entries keyed by it.
     */
    @Override
    public int index() {
        return ordinal();
    }

    public static String getImageReplacement() {
        return IMAGE_REPLACEMENT;
    }

    public static String getVideoReplacement() {
        return VIDEO_REPLACEMENT;
    }

    /**
     * Empty for most tags. Tags.replace reads charAt(0) of each holder, so only tags that override
     * this may be passed to it.
     */
    @Override
    public String holder() {
        return "";
    }

    @Override
    public boolean isBlock() {
        return mIsBlock;
    }

    @Override
    public String replacement() {
        return "";
    }

    @Override
    public String tagName() {
        return name();
    }
}

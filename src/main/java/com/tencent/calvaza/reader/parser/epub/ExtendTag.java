/*
 * Base for plugin tags: it holds a tag name, a replacement string and a block flag fixed at
 * construction, plus a placeholder and an index set afterwards. By default a tag writes its
 * placeholder into the indexer's text and contributes no attribute styles. createProperty hands
 * out one cached CSSProperty per name, so repeated calls with the same name return the same
 * instance.
 */
package com.tencent.calvaza.reader.parser.epub;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.tencent.calvaza.reader.WTPlugin;
import com.tencent.calvaza.reader.parser.css.CSS;

public abstract class ExtendTag implements Tag, TagParser, WTPlugin.WeTeXPlugin {
    protected final boolean isBlock;
    protected final String replacement;
    protected final String tagName;
    /**
     * Built on demand and never evicted; each property only reports the name it was created with.
     */
    private static LoadingCache<String, CSS.CSSProperty> sCustomProperties = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, CSS.CSSProperty>() {
                @Override
                public CSS.CSSProperty load(final String key) throws Exception {
                    return new CSS.CSSProperty() {
                        @Override
                        public String propertyName() {
                            return key;
                        }
                    };
                }
            });

    protected String holder;
    protected int index;

    protected ExtendTag(String replacement, String tagName, boolean isBlock) {
        this.replacement = replacement;
        this.tagName = tagName;
        this.isBlock = isBlock;
    }

    protected static CSS.CSSProperty createProperty(String name) {
        return sCustomProperties.getUnchecked(name);
    }

    @Override
    public final boolean isBlock() {
        return isBlock;
    }

    @Override
    public final int getId() {
        // Based on hashCode, so two plugin instances share an id only if their hashCode values
        // match.
        return hashCode();
    }

    @Override
    public final String holder() {
        return holder;
    }

    @Override
    public final int index() {
        return index;
    }

    @Override
    public final String replacement() {
        return replacement;
    }

    @Override
    public final String tagName() {
        return tagName;
    }

    public final void setHolder(String holder) {
        this.holder = holder;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * A plugin tag stands in the text as its placeholder, as the built-in special tags do;
     * plugins that record more override this.
     */
    @Override
    public void onTag(EPubIndexer indexer, jodd.lagarto.Tag tag) {
        // The placeholder is null until setHolder runs, so setHolder must be called before parsing
        // reaches this tag.
        indexer.write(holder());
    }

    /**
     * No attribute becomes a style unless the plugin says so.
     */
    @Override
    public void onAttribute(EPubIndexer indexer, jodd.lagarto.dom.Node node, java.util.List<com.galvito.cssparser.PropertyValue> styles) {
    }

    protected final boolean isTag(CharSequence input, Tag ... tag) {
        return Tags.match(input, tag);
    }

}

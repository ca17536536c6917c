/*
 * Singleton registry of Tag objects, kept both in a list addressed by index() and in a map keyed
 * by tag name. HTMLTags constants insert themselves while that enum loads, and register() adds
 * ExtendTag objects, giving each one a holder character and an index when it lacks them. build()
 * snapshots the list into values and creates for each tag a one-entry property deque that
 * property() returns by index; call it after all registration.
 */
package com.tencent.calvaza.reader.parser.epub;

import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.common.base.Strings;
import com.google.common.collect.Queues;
import com.galvito.cssparser.PropertyValue;
import com.tencent.calvaza.reader.parser.css.CSS;

import java.util.ArrayList;
import java.util.Deque;

public class Tags {
    static final Tags instance = new Tags();
    private final SparseArray<Deque<PropertyValue>> tagProperties;
    final ArrayList<Tag> tags;
    final ArrayMap<String, Tag> tagNames;
    private Tag[] values;
    /**
     * Start of the characters handed out as holders to registered tags that have none; each
     * nextHolder call returns the current one and moves up by one.
     */
    private char lastHolder = '\uf110';

    private Tags() {
        tagProperties = new SparseArray<>();
        tags = new ArrayList<>(100);
        tagNames = new ArrayMap<>(100);
    }

    private void add(Tag tag) {
        values = HTMLTags.values();
        // An occupied slot at that index is overwritten. Otherwise the tag is inserted there,
        // which shifts later entries and throws if the index is past the end of the list.
        if (tags.size() > tag.index() && tags.get(tag.index()) != null) {
            tags.set(tag.index(), tag);
        } else {
            tags.add(tag.index(), tag);
        }
        tagNames.put(tag.tagName(), tag);
    }

    public static Tags get() {
        return instance;
    }

    public static boolean match(CharSequence tagName, Tag... check) {
        if (tagName != null && check != null && check.length != 0) {
            Tag[] candidates = check;
            int count = check.length;
            int index = 0;
            while (index < count) {
                Tag tag = candidates[index];
                // String.equals is true only for a String argument, so a CharSequence that is not
                // a String never matches here.
                if (tag.tagName().equals(tagName)) {
                    return true;
                }
                ++index;
            }
        }
        return false;
    }

    private char nextHolder() {
        return lastHolder++;
    }

    private int nextIndex() {
        return tags.size();
    }

    public static String replace(char holder, Tag... exclude) {
        if (exclude != null && exclude.length != 0) {
            Tag[] candidates = exclude;
            int count = exclude.length;
            for(int index = 0; index < count; ++index) {
                Tag tag = candidates[index];
                // Each tag passed in needs a non-empty holder, since charAt(0) is read. The first
                // tag whose holder starts with the given character supplies the result, and null
                // is returned if none does.
                if (tag.holder().charAt(0) == holder) {
                    return tag.replacement();
                }
            }
        }
        return null;
    }

    public void build() {
        this.values = tags.toArray(new Tag[tags.size()]);
        for (Tag tag1 : values) {
            Deque<PropertyValue> propertyValues = Queues.newArrayDeque();
            // Each tag's deque starts with one property, named by the CSS special TAG property,
            // whose value is the tag's name.
            propertyValues.add(new PropertyValue(CSS.Special.TAG.propertyName(), tag1.tagName()));
            tagProperties.append(tag1.index(), propertyValues);
        }
    }

    public boolean isBlock(CharSequence tagName) {
        Tag tag = tagNames.get(tagName);
        return tag != null && tag.isBlock();
    }

    @Nullable
    public Tag of(String name) {
        return tagNames.get(name);
    }

    public Deque<PropertyValue> property(int index) {
        return tagProperties.get(index);
    }

    public Tag register(ExtendTag newTag) {
        if (Strings.isNullOrEmpty(newTag.holder())) {
            newTag.setHolder(String.valueOf(nextHolder()));
        }

        // An index of 0 or below counts as unset and becomes the current list size, which places
        // the tag at the end.
        if (newTag.index() <= 0) {
            newTag.setIndex(nextIndex());
        }
        add(newTag);
        return newTag;
    }

    public Tag[] values() {
        return values;
    }
}

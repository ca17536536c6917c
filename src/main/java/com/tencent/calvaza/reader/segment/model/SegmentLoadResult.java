package com.tencent.calvaza.reader.segment.model;

import android.util.SparseArray;

import java.util.AbstractList;
import java.util.Collection;

/**
 * A chapter's segments as loaded from its index file, keyed by the position where each element
 * starts.
 */
public class SegmentLoadResult {
    private final SparseArray<IElement> elements = new SparseArray<>();

    public void addElement(int begin, IElement element) {
        elements.put(begin, element);
    }

    /** All elements, in text order (a live view). */
    public Collection<IElement> allElements() {
        return new AbstractList<IElement>() {
            @Override
            public IElement get(int index) {
                return elements.valueAt(index);
            }

            @Override
            public int size() {
                return elements.size();
            }
        };
    }

    /**
     * The word starting at {@code begin}: {begin, end, type ordinal} of the longest segment that
     * starts there, or null when no segment starts there.
     */
    public int[] get(int begin) {
        IElement element = elements.get(begin);
        if (element == null || element.size() == 0) {
            return null;
        }
        Segment best = element.get(0);
        for (int i = 1; i < element.size(); i++) {
            Segment s = element.get(i);
            if (s.getEnd() > best.getEnd()) {
                best = s;
            }
        }
        return new int[]{best.getBegin(), best.getEnd(), best.getType() != null ? best.getType().ordinal() : 0};
    }
}

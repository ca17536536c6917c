package com.tencent.calvaza.reader.segment.model;

import java.util.ArrayList;

/** The elements of a segmented text part, in text order. */
public class SegmentList {
    private final ArrayList<IElement> elements = new ArrayList<>();

    public void add(IElement element) {
        elements.add(element);
    }

    public int size() {
        return elements.size();
    }

    public IElement get(int index) {
        return elements.get(index);
    }
}

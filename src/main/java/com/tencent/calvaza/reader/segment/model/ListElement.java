package com.tencent.calvaza.reader.segment.model;

import java.util.ArrayList;

/** A growable element, filled while a chapter is being segmented. */
public class ListElement implements IElement {
    private final ArrayList<Segment> segments = new ArrayList<>();

    public void add(Segment segment) {
        segments.add(segment);
    }

    @Override
    public int size() {
        return segments.size();
    }

    @Override
    public Segment get(int index) {
        return segments.get(index);
    }
}

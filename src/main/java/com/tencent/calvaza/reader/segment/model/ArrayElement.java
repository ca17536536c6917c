package com.tencent.calvaza.reader.segment.model;

import java.util.List;

/** A fixed element read back from an index file, kept as a plain array to stay small in memory. */
public class ArrayElement implements IElement {
    private final Segment[] segments;

    public ArrayElement(List<Segment> segments) {
        this.segments = segments.toArray(new Segment[0]);
    }

    @Override
    public int size() {
        return segments.length;
    }

    @Override
    public Segment get(int index) {
        return segments[index];
    }
}

package com.tencent.calvaza.reader.segment.model;

/** What segmenting one part of a chapter gives: its elements in text order, ready to be saved. */
public class SegmentParseResult {
    private final SegmentList elementList = new SegmentList();

    public void addElement(IElement element) {
        if (element != null && element.size() > 0) {
            elementList.add(element);
        }
    }

    public SegmentList getElementList() {
        return elementList;
    }
}

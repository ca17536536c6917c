package com.tencent.calvaza.reader.segment.model;

/**
 * The segments that start at one position of the text (overlapping readings of the same spot),
 * in the order the segmenter gave them.
 */
public interface IElement {
    int size();

    Segment get(int index);
}

package com.tencent.calvaza.reader.segment.model;

import androidx.annotation.NonNull;

import moai.ik.Lexeme;

/**
 * One word found by the segmenter in a chapter's text: its characters [begin, end) counted from
 * the chapter start (segments read back from an index file carry the stored inclusive end), its
 * lexeme type and, while segmenting, the word itself. Segments order by begin, then end, then
 * type, so a sorted set keeps one segment per span and type.
 */
public class Segment implements Comparable<Segment> {
    private String word;
    private int begin;
    private int end;
    private Lexeme.Type type;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Lexeme.Type getType() {
        return type;
    }

    public void setType(Lexeme.Type type) {
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull Segment other) {
        if (begin != other.begin) return Integer.compare(begin, other.begin);
        if (end != other.end) return Integer.compare(end, other.end);
        int t1 = type != null ? type.ordinal() : -1;
        int t2 = other.type != null ? other.type.ordinal() : -1;
        return Integer.compare(t1, t2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Segment && compareTo((Segment) o) == 0;
    }

    @Override
    public int hashCode() {
        return (begin * 31 + end) * 31 + (type != null ? type.ordinal() : -1);
    }

    @Override
    public String toString() {
        return "Segment{" + begin + "-" + end + ", " + type + (word != null ? ", " + word : "") + "}";
    }
}

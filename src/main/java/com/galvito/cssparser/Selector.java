/*
 * Computes a numeric specificity weight for a CSS selector string and keeps it with the text. The
 * constructor runs calculateSpecificity once; it scans the characters while a bit-set state tracks
 * which selector part is open, so letters inside an id, class or pseudo part are not counted again
 * as elements. Public constants give fixed weights for inline, important and other style sources
 * to compare against computed weights.
 */
package com.galvito.cssparser;

import com.google.common.base.CharMatcher;

public final class Selector {
    private static final int ID_WEIGHT_BASE = 333333332;
    private static final int ID_STATE_BIT = 0;
    private static final int CLASS_STATE_BIT = 1;
    private static final int ATTRIBUTE_STATE_BIT = 2;
    private static final int PSEUDO_STATE_BIT = 3;
    private static final int CLASS_WEIGHT_BASE = 166666666;
    private static final int ELEMENT_STATE_BIT = 4;
    private static final int ELEMENT_WEIGHT_BASE = 0;
    private static final int INLINE_WEIGHT_LIMIT = 500000000;
    private static final int PSEUDO_ELEMENT_STATE_BIT = 5;
    /**
     * Inline css 权重为500000000
     */
    public static final int INLINE_WEIGHT_BASE = 500000000;
    /**
     * 应用!important的css权重为1000000000
     */
    public static final int IMPORTANT_WEIGHT_BASE = 1000000000;
    /**
     * 书籍标签 展现的css权重为 1200000000
     */
    public static final int TAG_WEIGHT_BASE = 1200000000;
    /**
     * 公众号里的样式，使用绝对权重为 2000000000
     */
    public static final int MOST_IMPORTANT_WEIGHT_BASE = 2000000000;
    /**
     * 普通css的权重为1000000000以下。
     */
    public static final int CSS_WEIGHT_BASE = 0;
    /**
     * 短评标签 展现的css权重为 1300000000
     */
    public static final int STORY_WEIGHT_BASE = 1300000000;

    /**
     * 应用!important+的css权重
     */
    public static final int WR_IMPORTANT_WEIGHT_BASE = 1100000000;
    /**
     * Fixed at construction from selectorText; getWeight only returns it.
     */
    private final int weight;
    private final String selectorText;

    /**
     * True when the three characters after index spell "not", so ":not" is recognized; the bound
     * keeps index + 3 inside the string.
     */
    private static boolean isNotPseudoAt(String selector, int index) {
        return index < selector.length() - 3 && selector.charAt(index + 1) == 'n' && selector.charAt(index + 2) == 'o' && selector.charAt(index + 3) == 't';
    }

    /**
     * Counts elements, classes (with attributes and pseudo-classes) and ids, then sums them:
     * elements add their count, a non-zero class count adds 166666666 plus the count, and a
     * non-zero id count adds 333333332 plus the count. For "ul li.x" there are 2 elements and 1
     * class, giving 2 + 166666667 = 166666669.
     */
    public static int calculateSpecificity(String selector) {
        int elementCount = 0;
        int result = 0;
        int classCount = 0;
        int idCount = 0;

        // bit set of the selector part currently being parsed, 0 when between parts
        int state = 0;
        for(int index = 0; index < selector.length(); ++index) {
            char ch = selector.charAt(index);
            // Whitespace ends the current part and resets state, except inside an attribute
            // bracket, where spaces stay part of the attribute.
            if(hasStateBit(state, 2) || !CharMatcher.WHITESPACE.matches(ch)) {
                if(!hasStateBit(state, 0) && ch == 35) {
                    ++idCount;
                    state = stateBit(0);
                } else if(!hasStateBit(state, 1) && ch == 46) {
                    ++classCount;
                    state = stateBit(1);
                } else {
                    int nextIndex;
                    if(!hasStateBit(state, 3) && ch == 58) {
                        if(index < selector.length() - 1) {
                            nextIndex = index + 1;
                            // A second colon marks a pseudo-element, counted as an element;
                            // skipping past the second colon keeps it from being read as a
                            // pseudo-class.
                            if(selector.charAt(nextIndex) == 58) {
                                ++elementCount;
                                state = stateBit(5);
                                index = nextIndex;
                                continue;
                            }

                            // ":not" itself adds nothing; jumping three places plus the loop
                            // increment leaves index after the "t" with state unchanged.
                            if(isNotPseudoAt(selector, index)) {
                                index += 3;
                                continue;
                            }
                        }

                        ++classCount;
                        state = stateBit(3);
                    } else if(!hasStateBit(state, 2) && ch == 91) {
                        ++classCount;
                        state = stateBit(2);
                    } else if(hasStateBit(state, 2) && ch == 93) {
                        state = 0;
                    } else if(state == 0 && ch != 42) {
                        ++elementCount;
                        state = stateBit(4);
                    }
                }
            } else {
                state = 0;
            }
        }

        if(elementCount > 0) {
            elementCount += 0;
            result += elementCount;
        }

        if(classCount > 0) {
            result += 166666666 + classCount;
        }

        if(idCount > 0) {
            result += 333333332 + idCount;
        }

        return result;
    }

    public Selector(String selectorText) {
        this.selectorText = selectorText;
        this.weight = calculateSpecificity(selectorText);
    }

    public boolean equals(Object other) {
        if(other instanceof Selector) {
            return ((Selector)other).selectorText.equalsIgnoreCase(this.selectorText);
        } else {
            return false;
        }
    }

    public int getWeight() {
        return this.weight;
    }

    public int hashCode() {
        return this.toString().hashCode();
    }

    public String toString() {
        return this.selectorText;
    }

    private static boolean hasStateBit(int state, int bit) {
        // Moves the tested bit down to position zero so the comparison with 1 works for any bit.
        return (state & 1 << bit) >>> bit == 1;
    }

    private static int stateBit(int bit) {
        return 1 << bit;
    }
}

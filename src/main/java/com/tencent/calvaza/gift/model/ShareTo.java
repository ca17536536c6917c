/*
 * Share targets with integer codes.
 */
package com.tencent.calvaza.gift.model;

public enum  ShareTo {
    FRIENDS(0),
    TIMELINE(1);
    int val;
    ShareTo(int i) {
        val = i;
    }

    /**
     * Only 1 maps to TIMELINE; any other value, even unknown, gives FRIENDS.
     */
    public static ShareTo get(int val) {
        if(val == TIMELINE.val) {
            return TIMELINE;
        } else {
            return FRIENDS;
        }

    }
}

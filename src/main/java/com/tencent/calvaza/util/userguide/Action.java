package com.tencent.calvaza.util.userguide;

/**
 * What the user did, as ActionRecorder records it (one flag bit per constant, by ordinal): opened
 * a book to read, went to the store, finished reading one.
 */
public enum Action {
    Read,
    Store,
    ReadFinish
}

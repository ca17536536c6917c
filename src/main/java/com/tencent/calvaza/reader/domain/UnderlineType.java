/*
 * Kinds of line under text; CharElement itself draws only UNDERLINE.
 */
package com.tencent.calvaza.reader.domain;

public enum UnderlineType {
    NONE,
    BOOK_NAME_LINE,
    USER_LINE,
    MY_REVIEW,
    UNDERLINE,
    OTHER_REVIEW,
    BEST_MARK,
    SELECT_LINE,
    TTS_LINE,
    AUTO_READ
}

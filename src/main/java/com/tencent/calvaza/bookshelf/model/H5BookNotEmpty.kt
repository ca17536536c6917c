/*
 * True only for a non-null, non-empty string; whitespace still counts as content.
 */
package com.tencent.calvaza.bookshelf.model

import rx.functions.Func1

object H5BookNotEmpty : Func1<String?, Boolean> {
    override fun call(bookJsonStr: String?): Boolean {
        return !(bookJsonStr === null || bookJsonStr.isEmpty());
    }

}

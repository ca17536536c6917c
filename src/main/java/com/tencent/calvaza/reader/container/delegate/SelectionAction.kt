/*
 * Holds the callbacks for text selection start, end and cancel, for sharing a selection and for a
 * long press on a full image; all do nothing by default.
 */
package com.tencent.calvaza.reader.container.delegate

import android.graphics.Bitmap

interface SelectionAction {


    fun onSelectStart() {

    }

    fun onSelectEnd() {
    }

    fun shareSelection(chapterUid: Int, shareTitle: String, shareContent: String) {

    }

    fun onLongClickFullImage(bm: Bitmap) {

    }

    fun onSelectCancel() {

    }
}

/*
 * Boolean result that can also carry the affected audio column, or null.
 */
package com.tencent.calvaza.fm.model

import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.BooleanResult

class StarColumnResult : BooleanResult() {
    var column: AudioColumn? = null
}

/*
 * SSMLContent that holds only a start and end integer pair.
 */
package com.tencent.calvaza.ds.tts

class ReplaceSSMLContent(
    val start: Int,
    val end: Int
):SSMLContent {

}

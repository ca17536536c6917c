/*
 * Pairs a parsed Means with its elapsed milliseconds and any search failure.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

class CiShuResult(var means: Means, var time: Long, var exception: Throwable?)

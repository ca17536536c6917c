/*
 * An unchecked exception that carries the search SDK's numeric error code and its message.
 */
package com.tencent.calvaza.reader.plugin.dictionary.cishu

class DictSearchException(val errorCode:Int, val errrMsg:String): RuntimeException(errrMsg)

/*
 * An IOException whose message is also kept in the mutable msg property.
 */
package com.tencent.calvaza.audio.player.exo.upstream

import java.io.IOException

class RangeNotExistException(var msg: String) : IOException(msg)

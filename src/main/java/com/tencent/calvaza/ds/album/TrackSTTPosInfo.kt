/*
 * Serializable record tying a track's start and end milliseconds to begin and end positions.
 */
package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

@Serializable
data class TrackSTTPosInfo(
  val trackId: String,
  val msStart: Long,
  val msEnd: Long,
  val posBegin: Long,
  val posEnd: Long,
  val model: String = "",   //模型版本
)

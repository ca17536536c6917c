/*
 * Holds, for one hostId and factor type, several lists of comment ids together with draftCount,
 * count and a hasMore flag. The five List<String> fields and the type are stored as String
 * columns. Adapter therefore carries one ColumnAdapter for each of them, and toString prints the
 * whole record one field per line.
 */
package com.tencent.calvaza.ds.read.domain

import com.squareup.sqldelight.ColumnAdapter
import com.tencent.calvaza.ds.read.comment.CommentRelatedFactorType

public data class CommentRelatedFactor(
  public val id: Long,
  public val hostId: String,
  public val type: CommentRelatedFactorType,
  public val subComments: List<String>,
  public val comments: List<String>,
  public val topComments: List<String>,
  public val hotComments: List<String>,
  public val draftComments: List<String>,
  public val draftCount: Int,
  public val count: Int,
  public val hasMore: Boolean
) {
  /**
   * Lists print through their own toString. For example, two ids a and b print as [a, b], so long
   * lists make long output.
   */
  override fun toString(): String = """
  |CommentRelatedFactor [
  |  id: $id
  |  hostId: $hostId
  |  type: $type
  |  subComments: $subComments
  |  comments: $comments
  |  topComments: $topComments
  |  hotComments: $hotComments
  |  draftComments: $draftComments
  |  draftCount: $draftCount
  |  count: $count
  |  hasMore: $hasMore
  |]
  """.trimMargin()

  /**
   * All five list adapters share the same List<String> to String signature, but each list field is
   * given its own adapter.
   */
  public class Adapter(
    public val typeAdapter: ColumnAdapter<CommentRelatedFactorType, String>,
    public val subCommentsAdapter: ColumnAdapter<List<String>, String>,
    public val commentsAdapter: ColumnAdapter<List<String>, String>,
    public val topCommentsAdapter: ColumnAdapter<List<String>, String>,
    public val hotCommentsAdapter: ColumnAdapter<List<String>, String>,
    public val draftCommentsAdapter: ColumnAdapter<List<String>, String>
  )
}

package com.tencent.calvaza.ds.cos

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * XML格式:
 * ```xml
 *  <CompleteMultipartUpload>
 *      <Part>
 *          <ETag>"0173a2dd1edc65b51bf1b1bd564086d1"</ETag>
 *          <PartNumber>1</PartNumber>
 *      </Part>
 *      <Part>
 *          <ETag>"b64607bd0658ef20f7671d31bdccbbfc"</ETag>
 *          <PartNumber>2</PartNumber>
 *      </Part>
 *      <Part>
 *          <ETag>"0820d7c031f8f4fb639c4ca9921c717b"</ETag>
 *          <PartNumber>3</PartNumber>
 *      </Part>
 *  </CompleteMultipartUpload>
 * ```
 *
 **/
@Serializable
data class CompleteMultipartUpload(
  // 各分块的ETag及其序号
  @SerialName("Part")
  val part: List<CosUploadPart>
)

// Stand-in for the cloud object storage SDK's result tags ListParts and InitMultipartUpload (the
// maker's SDK, not served).
package com.tencent.cos.xml.model.tag

class ListParts(val bucket: String, val key: String, val uploadId: String, val parts: List<Part>) {
    class Part(val partNumber: String, val eTag: String, val size: String) {
        override fun toString(): String = "Part(partNumber=$partNumber, eTag=$eTag, size=$size)"
    }
}

class InitMultipartUpload(val bucket: String, val key: String, val uploadId: String) {
    override fun toString(): String = "InitMultipartUpload(bucket=$bucket, key=$key, uploadId=$uploadId)"
}

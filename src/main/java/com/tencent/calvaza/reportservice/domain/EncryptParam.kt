/*
 * Holds a timestamp and token pair that start as zero and empty.
 */
package com.tencent.calvaza.reportservice.domain

class EncryptParam {
  var timestamp: Long = 0
  var token = ""

}

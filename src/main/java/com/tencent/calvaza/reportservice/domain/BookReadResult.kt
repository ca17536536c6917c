/*
 * A boolean network result that also carries a synckey, which defaults to zero.
 */
package com.tencent.calvaza.reportservice.domain

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult

class BookReadResult : BooleanResult() {
  var synckey: Long = 0
}

// Stand-in for the billing SDK's APMidasGameRequest (the maker's SDK, not served): a top-up request.
package com.tencent.midas.api.request;

public class APMidasGameRequest extends APMidasBaseRequest {
}

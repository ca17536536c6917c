/*
 * Match kinds. Each category except None also has a Latin variant.
 */
package com.tencent.calvaza.userservice.domain

enum class MatchType{
    None,
    Name,
    NameLatin,
    Remark,
    RemarkLatin,
    Nick,
    NickLatin
}

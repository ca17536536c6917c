/*
 * Marker interface with no members, named for review list services.
 */
package com.tencent.calvaza.reviewlistservice.model

interface BaseReviewListService

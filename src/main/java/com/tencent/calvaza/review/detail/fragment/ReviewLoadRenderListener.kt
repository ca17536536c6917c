/*
 * Declares an internal RenderListener for ReviewWithExtra with no members of its own.
 */
package com.tencent.calvaza.review.detail.fragment

import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.review.model.ReviewWithExtra

internal class ReviewLoadRenderListener: RenderListener<ReviewWithExtra>

package com.tencent.calvaza.fm

import com.tencent.calvaza.review.model.ReviewWithExtra

class FMArrayList : ArrayList<ReviewWithExtra> {
    constructor() : super()

    constructor(c: Collection<ReviewWithExtra>) : super(c)

    // The index wraps around the list size, so the list can be read cyclically
    override fun get(position: Int): ReviewWithExtra {
        // On an empty list this divides by zero and throws; negative positions stay negative.
        return super.get(position % size)
    }

}

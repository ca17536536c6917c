package com.tencent.calvaza.singlereviewservice

/**
 * What the review service needs from the modules around it, set at start
 * (ModuleInitializer.initSingleReviewService).
 */
object SingleReviewServiceModule {

    /**
     * The list id of a book's friends-review list (the book list service knows it). Until it is
     * set the service has no such list and throws.
     */
    lateinit var friendsBookReviewListListInfo: (bookId: String) -> String
}

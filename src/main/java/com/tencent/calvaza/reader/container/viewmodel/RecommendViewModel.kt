/*
 * Syncs a book's rating review filter list with filter value 2 in the background and then reads
 * that list's size from the database. init must set the book id before syncBookRecommend runs.
 */
package com.tencent.calvaza.reader.container.viewmodel

import android.app.Application
import com.tencent.calvaza.reader.container.extra.RecommendAction
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.viewModel.BaseViewModel
import rx.Observable

class RecommendViewModel(application: Application) : BaseViewModel(application),
  RecommendAction {
  private lateinit var mBookId:String
  fun init(bookId:String){
      mBookId=bookId
  }
  /**
   * The size read in flatMap is discarded and errors become an empty stream, so callers get
   * neither a result nor a failure.
   */
  override fun syncBookRecommend() {
      ServiceHolder.bookDetailService()
                .syncRatingReviewFilterList(mBookId,2)
                .flatMap {
                    ServiceHolder.bookDetailService().getRatingReviewFilterListSizeFromDB(mBookId, 2)
                }
              .subscribeOn(WRSchedulers.background())
              .onErrorResumeNext { Observable.empty() }
              .subscribe()
  }
}

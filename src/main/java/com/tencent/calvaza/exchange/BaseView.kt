package com.tencent.calvaza.exchange

/**
 * The view side of the read-time exchange contract: it holds the presenter that drives it (the
 * presenter hands itself over when it is made, ReadTimeExchangePresenter's init).
 */
interface BaseView<T> {
    var presenter: T
}

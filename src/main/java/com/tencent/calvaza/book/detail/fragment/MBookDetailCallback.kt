package com.tencent.calvaza.book.detail.fragment

/**
 * The detail screen's click callback as the click actions name it: the fragment's
 * [BookDetailLightReadCallback], through whose [BookDetailLightReadCallback.owner] they reach the
 * fragment whose view sent the click.
 */
internal typealias MBookDetailCallback = BookDetailLightReadCallback

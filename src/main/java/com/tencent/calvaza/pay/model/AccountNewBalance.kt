package com.tencent.calvaza.pay.model

/**
 * The account's balances as they stand after a reward (RewardReview): the same fields as
 * AccountBalance, filled from the response.
 */
class AccountNewBalance : AccountBalance()

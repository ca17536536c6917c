package com.tencent.calvaza.exchange.model

import moai.feature.Feature

/**
 * String setting "invite_exchange_url": the page shared to invite friends and exchange book coins.
 * Key, default and values come from its wrapper, moai.feature.FeatureExChangeShareUrlWrapper; read it with
 * Features.get(FeatureExChangeShareUrl::class.java).
 */
interface FeatureExChangeShareUrl : Feature

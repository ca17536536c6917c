package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Int switch under the key "show_shelf_search", 10 by default: key, default and values come from
 * its wrapper, moai.feature.ShowShelfSearchWrapper; read it with Features.get(ShowShelfSearch::class.java).
 */
interface ShowShelfSearch : Feature

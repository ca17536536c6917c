package com.tencent.calvaza.feature

import moai.feature.Feature

/**
 * Boolean switch under the key "can_delete_default_inventory", false by default: key, default and values come from
 * its wrapper, moai.feature.CanDeleteDefaultInventoryWrapper; read it with Features.get(CanDeleteDefaultInventory::class.java).
 */
interface CanDeleteDefaultInventory : Feature

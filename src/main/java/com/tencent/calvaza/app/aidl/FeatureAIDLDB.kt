package com.tencent.calvaza.app.aidl

import moai.feature.Feature

/**
 * Boolean switch for reading the main process's database through DBDataService (DBDataManager.isServiceConnect).
 * Key, default and values come from its wrapper, moai.feature.FeatureAIDLDBWrapper; read it with
 * Features.get(FeatureAIDLDB::class.java).
 */
interface FeatureAIDLDB : Feature

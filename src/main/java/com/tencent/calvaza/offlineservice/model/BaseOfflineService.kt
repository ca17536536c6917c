/*
 * Empty marker interface that declares no members and only groups the types that implement it.
 */
package com.tencent.calvaza.offlineservice.model

interface BaseOfflineService

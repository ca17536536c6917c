/*
 * Manages the sync key sent with each request and stores the key that comes back. Before a
 * request, syncKey looks up the stored key for the normalised URL and writes it into the builder.
 * After the response, updateSyncKeyWithResponse stores the new key and content together with the
 * provider's change action. Every lookup normalises the URL with parseString, so reads and writes
 * for one request meet on the same path string.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.DataSourceApplication
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.utils.atMost

import io.ktor.http.URLBuilder
import io.ktor.http.Url

object SyncKeyService {
    private const val TAG = "SyncKeyService"
    const val KEY_SYNC_KEY = "synckey"
    const val HEADER_KEY_CLEAR_OLD_DATA_NEW_INSTALL = "hear-clear-sync-data"
    const val DEFAULT_SYNC_KEY = 0L

    /**
     * Read again from the application context on every access, so the provider is never cached
     * here.
     */
    private val provider: SyncKeyActionProvider
        get() = DataSourceApplication.context.syncProvider

    /**
     * Gives null when no filter set is registered for the path; parseString then filters nothing.
     */
    internal fun getFilterKeys(path: String): Set<String>? = provider.filterKeysMap[path]

    suspend fun getLastContent(url: Url): String? {
        val path = UrlPathWithParams(url).parseString()
        return CgiRespDomainService.getLastContent(path)
    }

    suspend fun removeSyncKey(url: Url) {
        val path = UrlPathWithParams(url).parseString()
        val changeAction = provider.deleteActions[path]
        logger.info(TAG, "removeSyncKey: $path $changeAction")
        CgiRespDomainService.deleteSyncKey(path, changeAction)
    }

    internal suspend fun URLBuilder.syncKey(): Long {
        // Removing first means the builder ends with exactly one synckey value, not the old one
        // plus the stored one.
        parameters.remove(KEY_SYNC_KEY)
        val path = UrlBuilderPathWithParams(this).parseString()
        val syncKey = CgiRespDomainService.getSyncKey(path)
        logger.info(TAG, "syncKey: $path $syncKey")
        parameters.append(KEY_SYNC_KEY, syncKey.toString())
        return syncKey
    }

    internal suspend fun updateSyncKeyWithResponse(
        url: Url,
        content: String,
        domain: SyncDomain,
        oldSyncKey: Long
    ) {
        val pathWithParams = UrlPathWithParams(url)
        val path = pathWithParams.parseString()
        val changeAction = provider.getUpdateAction(path, pathWithParams, domain)
        logger.debug(TAG, "updateSyncKeyWithResponse: $path $changeAction ${domain::class.qualifiedName} ${content.atMost(100)}")
        val respSyncKey = domain.synckey
        // An unchanged key counts as a failed sync. The method throws SyncKeyException and stores
        // neither the key nor the content.
        if (respSyncKey == oldSyncKey) {
            logger.warn(TAG, "updateSyncKeyWithResponse: sync key equals and no action $respSyncKey")
            throw SyncKeyException(domain, content)
        }
        CgiRespDomainService.updateSyncKeyAndContent(path, respSyncKey, oldSyncKey, content, changeAction)
    }
}

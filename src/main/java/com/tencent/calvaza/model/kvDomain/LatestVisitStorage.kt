/*
 * Persists QMUI's latest-visit record per logged-in account: the last activity and fragment record
 * ids, plus the arguments each was opened with, kept in the KVLatestVisitStorage entry for the
 * current account vid. Every method first reads that vid. When it is blank, writes do nothing and
 * reads return -1, so nothing is stored without a login. Writes go through KVDomain.use, whose
 * block changes fields and ends with update(commit). Reads rebuild stored arguments into a Bundle
 * or Intent by a numeric type tag, and -1 is the id that means no record.
 */
package com.tencent.calvaza.model.kvDomain

import android.content.Intent
import android.os.Bundle
import com.qmuiteam.qmui.arch.record.QMUILatestVisitStorage
import com.qmuiteam.qmui.arch.record.RecordArgumentEditor
import com.tencent.calvaza.account.model.AccountManager

class LatestVisitStorage: QMUILatestVisitStorage {
    /**
     * Stores the activity id. A non-null map goes to setActivityArguments, while null clears the
     * stored arguments so ones from an earlier record do not stay attached to the new id.
     */
    override fun saveActivityRecordInfo(recordId: Int,
                                        arguments: MutableMap<String, RecordArgumentEditor.Argument<*>>?) {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            KVDomain.use(KVLatestVisitStorage.get(currentLoginAccountVid)) { self, commit ->
                self.activityRecordId = recordId
                arguments?.let {
                    self.setActivityArguments(it)
                }
                if (arguments == null) {
                    self.clearActivityArguments()
                }
                // Called after every field change so the id and arguments are written in the same
                // update.
                self.update(commit)
            }
        }
    }

    /**
     * Returns -1 when logged out, the same value the clear methods write, so callers see no record
     * either way.
     */
    override fun getActivityRecordId(): Int {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            return KVLatestVisitStorage.get(currentLoginAccountVid).activityRecordId
        }
        return -1
    }

    override fun clearActivityStorage() {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            KVDomain.use(KVLatestVisitStorage.get(currentLoginAccountVid)) { self, commit ->
                self.clearActivityArguments()
                self.activityRecordId = -1
                self.update(commit)
            }
        }
    }

    /**
     * Resets the activity and fragment halves in one update. clearActivityStorage and
     * clearFragmentStorage each reset only their own half.
     */
    override fun clearAll() {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            KVDomain.use(KVLatestVisitStorage.get(currentLoginAccountVid)) { self, commit ->
                self.clearActivityArguments()
                self.clearFragmentArguments()
                self.activityRecordId = -1
                self.fragmentRecordId = -1
                self.update(commit)
            }
        }
    }

    /**
     * Copies each stored fragment argument into the bundle with the put method matching its type
     * tag. For example, an entry tagged 3 with value 5L becomes putLong(name, 5L). Unknown tags
     * are skipped, and a value whose runtime type does not match its tag makes the cast throw
     * ClassCastException.
     */
    override fun getAndWriteFragmentArgumentsToBundle(bundle: Bundle) {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            val kvLatestVisitStorage = KVLatestVisitStorage.get(currentLoginAccountVid)
            kvLatestVisitStorage.getFragmentArguments().forEach {
                // stored argument types: 1 Int, 2 Boolean, 3 Long, 4 Float, 5 String
                when (it.type) {
                    1 -> {
                        bundle.putInt(it.name, it.value as Int)
                    }
                    2 -> {
                        bundle.putBoolean(it.name, it.value as Boolean)
                    }
                    3 -> {
                        bundle.putLong(it.name, it.value as Long)
                    }
                    4 -> {
                        bundle.putFloat(it.name, it.value as Float)
                    }
                    5 -> {
                        bundle.putString(it.name, it.value as String)
                    }
                }
            }
        }
    }

    /**
     * Mirrors saveActivityRecordInfo for the fragment half. The id is stored, and arguments are
     * set from a non-null map or cleared on null.
     */
    override fun saveFragmentRecordInfo(recordId: Int,
                                        arguments: MutableMap<String, RecordArgumentEditor.Argument<*>>?) {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            KVDomain.use(KVLatestVisitStorage.get(currentLoginAccountVid)) { self, commit ->
                self.fragmentRecordId = recordId
                arguments?.let {
                    self.setFragmentArguments(it)
                }
                if (arguments == null) {
                    self.clearFragmentArguments()
                }
                self.update(commit)
            }
        }
    }

    /**
     * Returns -1 when logged out, matching what clearFragmentStorage and clearAll write.
     */
    override fun getFragmentRecordId(): Int {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            return KVLatestVisitStorage.get(currentLoginAccountVid).fragmentRecordId
        }
        return -1
    }

    /**
     * Leaves the activity id and arguments untouched.
     */
    override fun clearFragmentStorage() {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            KVDomain.use(KVLatestVisitStorage.get(currentLoginAccountVid)) { self, commit ->
                self.clearFragmentArguments()
                self.fragmentRecordId = -1
                self.update(commit)
            }
        }
    }

    /**
     * Uses the same tag-to-type mapping as getAndWriteFragmentArgumentsToBundle, but each value
     * goes to the matching Intent.putExtra overload. The cast picks the overload, so a value
     * tagged 1 that holds a Long throws instead of being widened.
     */
    override fun getAndWriteActivityArgumentsToIntent(intent: Intent) {
        val currentLoginAccountVid = AccountManager.instance.currentLoginAccountVid
        if (currentLoginAccountVid.isNotBlank()) {
            val kvLatestVisitStorage = KVLatestVisitStorage.get(currentLoginAccountVid)
            kvLatestVisitStorage.getActivityArguments().forEach {
                // stored argument types: 1 Int, 2 Boolean, 3 Long, 4 Float, 5 String
                when (it.type) {
                    1 -> {
                        intent.putExtra(it.name, it.value as Int)
                    }
                    2 -> {
                        intent.putExtra(it.name, it.value as Boolean)
                    }
                    3 -> {
                        intent.putExtra(it.name, it.value as Long)
                    }
                    4 -> {
                        intent.putExtra(it.name, it.value as Float)
                    }
                    5 -> {
                        intent.putExtra(it.name, it.value as String)
                    }
                }
            }
        }
    }
}

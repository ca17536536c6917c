/*
 * Returns a COS URL applicant for a bag, reusing a valid cached one from authority.urlList, or
 * else reserving applicants for up to 100 bags from this one onward that all share one lazily
 * started remote request.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.tts.model.OrderedBag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

private class ApplyApplicant(
    private val authority: TTSAudioLoader.CosCertificateAuthority,
    private val bag: OrderedBag,
    private val loader: TTSAudioLoader
) {
    suspend operator fun invoke(scope: CoroutineScope): TTSAudioLoader.CosUrlApplicant {
        val applicant = authority.urlList[bag.queueIndex]
        if (applicant != null && applicant.isValid()) {
            return applicant
        }

        val preloadBags = ArrayList<OrderedBag>(100)
        // Only empty or invalid slots are gathered, up to 100; for example, queueIndex 5 with 300
        // bags and nothing cached gathers bags 5 to 104.
        for (index in bag.queueIndex..<loader.bags.size) {
            val existingUrl = authority.urlList[index]
            if (existingUrl == null || !existingUrl.isValid()) {
                preloadBags.add(loader.bags[index])
            }
            if (preloadBags.size >= 100) {
                break
            }
        }
        val applyJob = loginStatusScope.async(start = CoroutineStart.LAZY) {
            authority.applyFromRemote(preloadBags)
        }
        val applicants = preloadBags.map { TTSAudioLoader.CosUrlApplicant(applyJob) }
        preloadBags.forEachIndexed { index, poolItem ->
            authority.urlList[poolItem.queueIndex] = applicants[index]
        }
        // The request starts only after every gathered slot holds its applicant.
        applyJob.start()
        return applicants.first() // It's sure that preloadBags is not empty
    }
}

/* Stand-in for the maker's SDK: AGTrialQuotaManager, its trial-quota server client (not rebuilt: no cached snapshot, so no trial). */
package com.norbelia.total.utils

object AGTrialQuotaManager {
    data class TrialQuotaSnapshot(val enabled: Boolean, val remainingCount: Int)

    fun getCachedSnapshot(): TrialQuotaSnapshot? = null
}

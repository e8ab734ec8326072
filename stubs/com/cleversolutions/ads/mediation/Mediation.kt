// Stand-in for the ad SDK (package com.cleversolutions.ads.mediation): only the members that the
// suite calls, holding the data that its caller gives.
package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdStatusHandler

class MediationInfo(val identifier: String, val lvl: Int)

class MediationUnit(
    override val identifier: String,
    override val network: String,
    override val cpm: Double,
    override val priceAccuracy: Int,
    val versionInfo: String,
    val status: String,
    val isAdCached: Boolean,
    val error: String = "",
    override val creativeIdentifier: String? = null,
) : AdStatusHandler {
    /** An ignored unit is passed over when an ad is shown. */
    var isIgnored = false
        private set

    fun toggleIgnoreMode() {
        isIgnored = !isIgnored
    }
}

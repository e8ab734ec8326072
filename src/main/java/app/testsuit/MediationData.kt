/*
 * Holds parallel lists of mediation infos and units, where the same index in both describes one
 * network. The empty constructor gives two empty lists.
 */
package app.testsuit

import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationUnit

class MediationData(
    val infos: List<MediationInfo>,
    val units: List<MediationUnit?>) {

    constructor() : this(emptyList(), emptyList())

    /**
     * Searches linearly by identifier and returns the first matching index, or -1 when nothing
     * matches.
     */
    fun indexOfStatus(status: AdStatusHandler): Int {
        val identifier = status.identifier
        for ((index, info) in infos.withIndex()) {
            if (info.identifier == identifier) {
                return index
            }
        }
        return -1
    }
}

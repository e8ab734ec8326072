// Stand-in for the ad SDK (package com.cleversolutions.ads): only the members that the suite calls.
// It serves no ads; its networks and their data come from whoever builds the MediationManager.
package com.cleversolutions.ads

import android.content.Context
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationUnit

enum class AdType {
    Banner, Interstitial, Rewarded;

    fun toFlag(): Int = 1 shl ordinal
}

class AdError(val message: String)

interface AdStatusHandler {
    val identifier: String
    val network: String
    val cpm: Double
    val priceAccuracy: Int
    val creativeIdentifier: String?
}

interface AdCallback {
    fun onShown(ad: AdStatusHandler)
    fun onShowFailed(message: String)
    fun onClicked()
    fun onComplete()
    fun onClosed()
}

interface AdViewListener {
    fun onAdViewLoaded(view: CASBannerView)
    fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler)
    fun onAdViewClicked(view: CASBannerView)
    fun onAdViewFailed(view: CASBannerView, error: AdError)
}

/** Width and height in dp. */
data class AdSize(val width: Int, val height: Int, val isAdaptive: Boolean = false) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
        @JvmField val LEADERBOARD = AdSize(728, 90)
        @JvmField val MEDIUM_RECTANGLE = AdSize(300, 250)

        private fun screenWidth(context: Context): Int = context.resources.configuration.screenWidthDp

        /** The screen's width at the standard banner's height. */
        fun getAdaptiveBannerInScreen(context: Context) = AdSize(screenWidth(context), BANNER.height, true)

        /** Leaderboard where the screen is wide enough for it, else the standard banner. */
        fun getSmartBanner(context: Context) =
            if (screenWidth(context) >= LEADERBOARD.width) LEADERBOARD else BANNER
    }
}

/** The networks (infos and their units, a null unit not requested) and the enabled ad types. */
class MediationManager(val infos: List<MediationInfo>, val units: List<MediationUnit?>) {
    private val enabled = AdType.values().toMutableSet()

    fun isEnabled(type: AdType) = type in enabled

    fun setEnabled(type: AdType, enabled: Boolean) {
        if (enabled) this.enabled += type else this.enabled -= type
    }

    /** The first unit with a cached ad that is not ignored, when the type is enabled. */
    fun readyUnit(type: AdType): MediationUnit? =
        if (isEnabled(type)) units.firstOrNull { it != null && it.isAdCached && !it.isIgnored } else null

    fun show(type: AdType, callback: AdCallback) {
        val unit = readyUnit(type)
            ?: return callback.onShowFailed(if (isEnabled(type)) "No Fill" else "Manager is disabled")
        callback.onShown(unit)
        if (type == AdType.Rewarded) callback.onComplete()
        callback.onClosed()
    }
}

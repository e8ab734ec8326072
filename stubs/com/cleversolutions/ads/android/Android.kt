// Stand-in for the ad SDK (package com.cleversolutions.ads.android): the settings, the manager that
// the host app made, and a banner view that shows the network of the unit it loads.
package com.cleversolutions.ads.android

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.MediationManager

object CAS {
    val settings = Settings()

    /** Set by the host app; null until it is. */
    var manager: MediationManager? = null

    class Settings {
        var debugMode = false
        var mutedAdSounds = false
        var bannerRefreshInterval = 30
        var interstitialInterval = 0
        var loadingMode = 2
    }
}

class CASBannerView(context: Context, private val manager: MediationManager?) : TextView(context) {
    private var listener: AdViewListener? = null

    var size: AdSize = AdSize.BANNER
        set(value) {
            field = value
            minHeight = (value.height * resources.displayMetrics.density).toInt()
        }

    init {
        size = AdSize.BANNER
        gravity = Gravity.CENTER
        setOnClickListener { listener?.onAdViewClicked(this) }
    }

    fun setAdListener(listener: AdViewListener?) {
        this.listener = listener
    }

    /** Shows the manager's ready unit and tells the listener loaded and presented, or failed. */
    fun loadNextAd() {
        val unit = manager?.readyUnit(AdType.Banner)
        if (unit == null) {
            listener?.onAdViewFailed(this, AdError("No Fill"))
            return
        }
        text = unit.network
        setBackgroundColor(Color.LTGRAY)
        listener?.onAdViewLoaded(this)
        listener?.onAdViewPresented(this, unit)
    }
}

/*
 * Reports ad lifecycle events for one ad type as logged toasts and as a status line. The status
 * line is shown in an optional TextView and saved to shared preferences, so the next instance can
 * restore it. An integer state enforces event order for fullscreen callbacks: beginRequest moves 0
 * to 1, onShown moves 1 to 2, and onClosed or onShowFailed return to 0. Any callback out of that
 * order throws from checkState. Banner view callbacks ignore this state and only update the text
 * and toasts.
 */
package app.testsuit

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdViewListener
import com.cleversolutions.ads.android.CASBannerView
import com.cleversolutions.ads.testsuit.CASTestActivity

class AdDebugCallback(
    private val context: Context,
    private val adType: AdType,
    private val statusView: TextView?,
) : AdCallback, AdViewListener {

    /**
     * 0 means idle, 1 means a request was begun and 2 means the ad is showing. onClicked and
     * onComplete are accepted only in 2 and leave it unchanged.
     */
    private var state = 0

    init {
        // Restores the saved status line and, for banners, registers this object as the banner
        // listener as soon as it is constructed.
        loadLastInfo()
    }

    /**
     * For network "Net" and priceAccuracy 1, this builds "Net(bid:<formatted cpm>$) Id:abc". It
     * uses "floor" for accuracy 0 and "(unknown price)" for any other value. The Id part is added
     * only when creativeIdentifier is non-null.
     */
    private fun showAdInfo(info: AdStatusHandler) {
        val infoText = StringBuilder()
        infoText.append(info.network)
        when (info.priceAccuracy) {
            0 -> {
                infoText.append("(floor:")
                infoText.append(CASTestActivity.formatPrice(info.cpm))
                infoText.append("$)")
            }
            1 -> {
                infoText.append("(bid:")
                infoText.append(CASTestActivity.formatPrice(info.cpm))
                infoText.append("$)")
            }
            else -> infoText.append("(unknown price)")
        }
        info.creativeIdentifier?.let {
            infoText.append(" Id:")
            infoText.append(it)
        }
        val result = infoText.toString()

        // The key is "ad_" plus the type flag, so each ad type keeps its own last line, which
        // loadLastInfo reads back with "Not found" as the default.
        context.getSharedPreferences("casTestSuitLastInfo", Context.MODE_PRIVATE)
            ?.edit()
            ?.putString("ad_${adType.toFlag()}", result)
            ?.apply()

        statusView?.text = result
    }

    private fun showToast(message: String, isLong: Boolean = false) {
        Log.w("CAS","[Debugger] $message")
        val toast = Toast.makeText(
            context, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    private fun checkState(condition: Boolean) {
        // check throws IllegalStateException with this message when the condition is false.
        check(condition) { "Ad Callback miss order" }
    }

    /**
     * Must be called before a fullscreen ad is shown, and returns this for chaining. Calling it
     * again before a close or a show failure throws.
     */
    fun beginRequest(): AdDebugCallback {
        checkState(state == 0)
        state = 1
        return this
    }

    fun loadLastInfo() {
        statusView?.let {
            val info = context.getSharedPreferences("casTestSuitLastInfo", Context.MODE_PRIVATE)
                ?.getString("ad_${adType.toFlag()}", "Not found")
            it.text = info
        }
        if (adType == AdType.Banner) {
            CASTestActivity.bannerView()?.setAdListener(this)
        }
    }

    override fun onShown(ad: AdStatusHandler) {
        checkState(state == 1)
        state = 2
        showAdInfo(ad)
        showToast("${adType.name} Ad Shown ${ad.network}")
    }

    override fun onShowFailed(message: String) {
        // Accepts a failure from both the requested state and the showing state, and resets to
        // idle either way.
        checkState(state > 0)
        state = 0
        showToast("${adType.name} Show failed: $message", true)
    }

    override fun onClicked() {
        checkState(state == 2)
        showToast("${adType.name} Ad Clicked")
    }

    override fun onComplete() {
        checkState(state == 2)
        showToast("${adType.name} Ad Completed")
    }

    override fun onClosed() {
        checkState(state == 2)
        state = 0
        showToast("${adType.name} Ad Closed")
    }

    override fun onAdViewPresented(view: CASBannerView, info: AdStatusHandler) {
        showAdInfo(info)
        showToast("AdView Shown ${info.network}")
    }

    override fun onAdViewClicked(view: CASBannerView) {
        showToast("AdView Clicked")
    }

    override fun onAdViewFailed(view: CASBannerView, error: AdError) {
        showToast("AdView Failed: "+error.message, true)
    }

    override fun onAdViewLoaded(view: CASBannerView) {
        showToast("AdView Loaded")
    }
}

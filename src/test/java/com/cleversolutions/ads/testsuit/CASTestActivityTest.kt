/*
 * Every test opens a fresh screen through open() against the four-network manager of
 * StartExample.hostApp(). view() and text() read that screen. idle() moves the main looper's clock
 * so that posted and delayed work runs. toasts() reads what AdDebugCallback logged. Settings
 * controls are checked by writing CAS.settings or the manager, and AdDebugCallback is also tested
 * alone for its order checks and price text.
 */
package com.cleversolutions.ads.testsuit

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.testsuit.AdDebugCallback
import app.testsuit.MediationData
import app.testsuit.SettingsFragment
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationUnit
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** Each job of the suite, on the screen that the start example opens. */
@RunWith(RobolectricTestRunner::class)
class CASTestActivityTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh manager with every
     * type enabled and nothing ignored; building it also stores it in CAS.manager before open().
     */
    private val manager = StartExample.hostApp()
    private lateinit var controller: ActivityController<CASTestActivity>
    private val activity get() = controller.get()
    private val alphaInfo = "AlphaAds(bid:1.2500$) Id:cr-17"

    private fun open() {
        controller = Robolectric.buildActivity(CASTestActivity::class.java).setup()
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Runs main-looper work that is due within the given time, so work the screen posted, or
     * delayed by up to a second, has run before the asserts.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The toasts of AdDebugCallback, which it also logs. */
    private fun toasts() = ShadowLog.getLogsForTag("CAS").map { it.msg.removePrefix("[Debugger] ") }

    @Test
    fun startShowsEveryPart() {
        open()
        // AlphaAds is the first unit that is cached and not ignored, so the banner shows it; the
        // interstitial status reads Not found while nothing has been shown.
        assertEquals("AlphaAds", CASTestActivity.bannerView()!!.text)
        assertEquals("Not found", text(R.id.interstitialStatus))
        assertEquals(4, view<RecyclerView>(R.id.mediationList).childCount)
        for (id in listOf(R.id.showInterstitial, R.id.showRewarded, R.id.rewardedStatus, R.id.exitApp)) {
            assertTrue(view<View>(id).isShown)
        }
    }

    @Test
    fun debugAndMuteSwitchesShowAndWriteTheSettings() {
        CAS.settings.debugMode = true
        CAS.settings.mutedAdSounds = false
        open()
        assertTrue(view<SwitchCompat>(R.id.switchDebugMode).isChecked)
        view<View>(R.id.switchDebugMode).performClick()
        view<View>(R.id.switchMute).performClick()
        assertFalse(CAS.settings.debugMode)
        assertTrue(CAS.settings.mutedAdSounds)
    }

    @Test
    fun intervalFieldsWriteOnlyNumbers() {
        CAS.settings.bannerRefreshInterval = 45
        CAS.settings.interstitialInterval = 7
        open()
        val refresh = view<EditText>(R.id.editBannerRefresh)
        assertEquals("45", refresh.text.toString())
        assertEquals("7", text(R.id.editInterInterval))
        refresh.setText("60")
        view<EditText>(R.id.editInterInterval).setText("12")
        // "6x" is not a number, so the refresh interval keeps the 60 written before it.
        refresh.setText("6x")
        assertEquals(60, CAS.settings.bannerRefreshInterval)
        assertEquals(12, CAS.settings.interstitialInterval)
    }

    @Test
    fun bannerSizeSpinnerSetsTheSizeAndShowsItAgain() {
        open()
        val banner = CASTestActivity.bannerView()!!
        val spinner = view<AppCompatSpinner>(R.id.bannerSize)
        assertEquals(0, spinner.selectedItemPosition)
        spinner.setSelection(3)
        idle()
        assertEquals(AdSize.LEADERBOARD, banner.size)
        spinner.setSelection(1)
        idle()
        assertTrue(banner.size.isAdaptive)
        val smart = AdSize.getSmartBanner(activity)
        // Each pass sets the size on the banner directly and rebuilds the fragment, which must
        // pick its item from banner.size alone: the adaptive size left by position 1 gives 1,
        // MEDIUM_RECTANGLE gives 4 and the smart size gives 0.
        for ((size, index) in listOf(banner.size to 1, AdSize.MEDIUM_RECTANGLE to 4, smart to 0)) {
            banner.size = size
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment()).commitNow()
            assertEquals(index, view<AppCompatSpinner>(R.id.bannerSize).selectedItemPosition)
        }
    }

    @Test
    fun loadingModeSpinnerShowsAndWritesTheMode() {
        CAS.settings.loadingMode = 4
        open()
        val spinner = view<AppCompatSpinner>(R.id.managerMode)
        // The spinner position is the mode number itself: mode 4 selects item 4, and item 5 writes
        // mode 5.
        assertEquals(4, spinner.selectedItemPosition)
        spinner.setSelection(5)
        idle()
        assertEquals(5, CAS.settings.loadingMode)
    }

    @Test
    fun enableSwitchesShowTheManagerAfterOneSecond() {
        manager.setEnabled(AdType.Interstitial, false)
        open()
        // Clicks in the first second change the switches but not the manager. After idle(1000),
        // the switches show the manager again, banner on and interstitial off, and from then on a
        // click writes through, as Rewarded shows.
        view<View>(R.id.switchBannerEnabled).performClick()
        view<View>(R.id.switchInterEnabled).performClick()
        assertFalse(manager.isEnabled(AdType.Interstitial))
        idle(1000)
        val switches = listOf(R.id.switchBannerEnabled, R.id.switchInterEnabled, R.id.switchRewardedEnabled)
        assertEquals(listOf(true, false, true), switches.map { view<SwitchCompat>(it).isChecked })
        view<View>(R.id.switchRewardedEnabled).performClick()
        assertFalse(manager.isEnabled(AdType.Rewarded))
    }

    @Test
    fun exitClosesTheScreen() {
        open()
        view<View>(R.id.exitApp).performClick()
        assertTrue(activity.isFinishing)
        controller.pause().stop().destroy()
        assertNull(CASTestActivity.bannerView())
    }

    @Test
    fun showButtonsShowThroughTheManagerAndKeepTheLastInfo() {
        open()
        view<View>(R.id.showRewarded).performClick()
        assertEquals(alphaInfo, text(R.id.rewardedStatus))
        assertEquals(
            listOf("Rewarded Ad Shown AlphaAds", "Rewarded Ad Completed", "Rewarded Ad Closed"),
            toasts().takeLast(3)
        )
        // A disabled type fails before any unit is looked at, with its own message instead of No
        // Fill.
        manager.setEnabled(AdType.Interstitial, false)
        view<View>(R.id.showInterstitial).performClick()
        assertEquals("Interstitial Show failed: Manager is disabled", toasts().last())
        // A second screen still shows the last rewarded info, while the failed interstitial show
        // left its status at Not found.
        open()
        assertEquals(alphaInfo, text(R.id.rewardedStatus))
        assertEquals("Not found", text(R.id.interstitialStatus))
    }

    @Test
    fun bannerEventsReachTheBannerCallback() {
        open()
        CASTestActivity.bannerView()!!.performClick()
        assertEquals(alphaInfo, text(R.id.bannerStatus))
        assertEquals(listOf("AdView Loaded", "AdView Shown AlphaAds", "AdView Clicked"), toasts())
        // With Banner disabled, the new screen's banner finds no ready unit and reports No Fill,
        // unlike show, which names the disabled manager.
        manager.setEnabled(AdType.Banner, false)
        open()
        assertEquals("AdView Failed: No Fill", toasts().last())
    }

    @Test
    fun mediationRowsShowEachNetworkAndATapIgnoresItsUnit() {
        open()
        val list = view<RecyclerView>(R.id.mediationList)
        // The level is left out for lvl 0 (GammaMedia), and the price label follows priceAccuracy
        // (1 Bid, 0 Floor, 2 none). DeltaNet, with a null unit, reads Not requested.
        val rows = (0 until 4).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(
            listOf(
                "1. AlphaAds lvl1 - Bid:$: 1.2500. ",
                "2. BetaBid lvl2 - Floor:$: 0.8000. ",
                "3. GammaMedia - : 0.3500. ",
                "4. DeltaNet lvl3 - Not requested"
            ),
            rows.map { it.findViewById<TextView>(R.id.content).text.toString() }
        )
        // The network is added only where it differs from the identifier (BetaBidding for
        // BetaBid), and the error's newline is dropped; the null unit gets an empty text.
        assertEquals(
            listOf("v4.2.0  Loaded ", "BetaBiddingv2.1  No Fill Timeoutafter 5s", "v1.0.3  Skipped ", ""),
            rows.map { it.findViewById<TextView>(R.id.description).text.toString() }
        )
        // Row colors by status: Loaded light green, No Fill light red, Skipped light orange, and
        // the unrequested row light blue.
        assertEquals(
            listOf(Color.rgb(165, 214, 167), Color.rgb(239, 154, 154), Color.rgb(255, 224, 178), Color.rgb(179, 229, 255)),
            rows.map { (it.background as ColorDrawable).color }
        )
        // Ignoring AlphaAds leaves no cached unit, since BetaBid and GammaMedia have none, so the
        // interstitial show gets No Fill.
        rows[0].performClick()
        view<View>(R.id.showInterstitial).performClick()
        assertEquals("Interstitial Show failed: No Fill", toasts().last())
    }

    @Test
    fun indexOfStatusFindsTheRowOfTheNetwork() {
        val data = MediationData(manager.infos, manager.units)
        assertEquals(1, data.indexOfStatus(manager.units[1]!!))
        assertEquals(-1, data.indexOfStatus(MediationUnit("EpsilonAds", "EpsilonAds", 0.1, 0, "1", "", true)))
    }

    @Test
    fun callbackChecksTheOrderAndPrintsThePriceByAccuracy() {
        val context = RuntimeEnvironment.getApplication()
        val status = TextView(context)
        val callback = AdDebugCallback(context, AdType.Interstitial, status)
        // Calls out of order throw IllegalStateException: an event before beginRequest, a second
        // beginRequest while one is open, and onClosed on a request not yet shown. A show failure
        // ends the request, so beginRequest works again.
        assertThrows(IllegalStateException::class.java) { callback.onShown(manager.units[0]!!) }
        callback.beginRequest()
        assertThrows(IllegalStateException::class.java) { callback.beginRequest() }
        assertThrows(IllegalStateException::class.java) { callback.onClosed() }
        callback.onShowFailed("No Fill")
        callback.beginRequest().onShown(manager.units[1]!!)
        // priceAccuracy 0 prints a floor price, 1 a bid (alphaInfo shows 1.25 as bid:1.2500$) and
        // 2 unknown price; the status names the network, BetaBidding, not the identifier.
        assertEquals("BetaBidding(floor:0.8000$)", status.text.toString())
        callback.onClosed()
        assertThrows(IllegalStateException::class.java) { callback.onClicked() }
        callback.beginRequest().onShown(manager.units[2]!!)
        assertEquals("GammaMedia(unknown price)", status.text.toString())
    }
}

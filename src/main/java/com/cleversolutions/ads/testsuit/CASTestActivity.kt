/*
 * onCreate reads the host app's manager from CAS once and hands it to the banner, the Show buttons
 * and the mediation list. Each ad type's status text is driven by its own AdDebugCallback. The
 * banner's first load runs only after all of this is wired. The companion keeps that banner until
 * the screen that made it is destroyed.
 */
package com.cleversolutions.ads.testsuit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.testsuit.AdDebugCallback
import app.testsuit.MediationData
import app.testsuit.MediationViewHolder
import app.testsuit.SettingsFragment
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.android.CASBannerView

/**
 * The test suite's screen: the banner, a Show button for interstitial and rewarded ads, the
 * status line of each ad type, the mediation list of the host app's manager and the settings menu.
 */
class CASTestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cas_test)
        val manager = manager()
        // The Banner callback registers itself on bannerView(), so the view comes first.
        val banner = CASBannerView(this, manager)
        findViewById<LinearLayout>(R.id.screen).addView(banner, 0)
        openBannerView = banner
        AdDebugCallback(this, AdType.Banner, findViewById(R.id.bannerStatus))
        bindShowButton(manager, AdType.Interstitial, R.id.showInterstitial, R.id.interstitialStatus)
        bindShowButton(manager, AdType.Rewarded, R.id.showRewarded, R.id.rewardedStatus)

        val data = manager?.let { MediationData(it.infos, it.units) } ?: MediationData()
        findViewById<RecyclerView>(R.id.mediationList).run {
            layoutManager = LinearLayoutManager(context)
            adapter = object : RecyclerView.Adapter<MediationViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    MediationViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_mediation, parent, false)
                    )

                override fun onBindViewHolder(holder: MediationViewHolder, position: Int) =
                    holder.bind(data, position)

                // Rows follow infos, not units, so a network whose unit is null still gets a row;
                // in the tests the fourth, DeltaNet, reads Not requested.
                override fun getItemCount() = data.infos.size
            }
        }
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // settings fragment itself, and adding another would put two in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.settings, SettingsFragment()).commit()
        }
        banner.loadNextAd()
    }

    /**
     * One callback per ad type serves every click. With no manager, the safe call skips the whole
     * call, beginRequest included, so no request is opened that nothing would end.
     */
    private fun bindShowButton(manager: MediationManager?, type: AdType, buttonId: Int, statusId: Int) {
        val callback = AdDebugCallback(this, type, findViewById(statusId))
        findViewById<View>(buttonId).setOnClickListener {
            manager?.show(type, callback.beginRequest())
        }
    }

    override fun onDestroy() {
        // The companion outlives this screen, and a newer screen may already have put its own
        // banner there, so only this screen's banner is cleared.
        if (openBannerView?.context === this) openBannerView = null
        super.onDestroy()
    }

    companion object {
        private var openBannerView: CASBannerView? = null

        /** The price text of a cpm. */
        fun formatPrice(cpm: Double): String = "%.4f".format(cpm)

        /** The open screen's banner view. */
        fun bannerView(): CASBannerView? = openBannerView

        /** The manager that the host app made. */
        fun manager(): MediationManager? = CAS.manager
    }
}

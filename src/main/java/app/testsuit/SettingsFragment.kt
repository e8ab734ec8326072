/*
 * Builds a settings screen that loads the current CAS settings into switches, text fields and
 * spinners. Each user change is written straight back to CAS.settings or to the ad manager
 * obtained from CASTestActivity. The debug and mute switches are bound at once, while the three
 * ad-type enable switches are bound later through CASHandler.main. The interval fields are parsed
 * on every edit, and the two spinners map their positions to banner sizes and loading modes. The
 * fragment itself is the listener for every switch and for the exit button.
 */
package app.testsuit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.testsuit.CASTestActivity
import com.cleversolutions.ads.testsuit.R
import com.cleversolutions.basement.CASHandler

/**
 * A simple [Fragment] subclass.
 */
class SettingsFragment : Fragment(),
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each view lookup is followed by ?., so a layout that lacks one of these ids simply skips
        // that control.
        val view = inflater.inflate(R.layout.fragment_casmenu, container, false)
        view.findViewById<SwitchCompat>(R.id.switchDebugMode)?.apply {
            // The current value is set before the listener is attached, so filling in the switch
            // does not write the setting back.
            isChecked = CAS.settings.debugMode
            setOnCheckedChangeListener(this@SettingsFragment)
        }
        view.findViewById<SwitchCompat>(R.id.switchMute)?.apply {
            isChecked = CAS.settings.mutedAdSounds
            setOnCheckedChangeListener(this@SettingsFragment)
        }
        view.findViewById<Button>(R.id.exitApp)?.setOnClickListener(this)

        view.findViewById<EditText>(R.id.editBannerRefresh)?.apply {
            // The watcher is added after setText, so showing the current value does not trigger a
            // write.
            setText(CAS.settings.bannerRefreshInterval.toString())
            addTextChangedListener(
                IntervalTextWatcher(
                    this,
                    false
                )
            )
        }

        view.findViewById<EditText>(R.id.editInterInterval)?.apply {
            setText(CAS.settings.interstitialInterval.toString())
            addTextChangedListener(
                IntervalTextWatcher(
                    this,
                    true
                )
            )
        }
        view.findViewById<AppCompatSpinner>(R.id.bannerSize)?.run {
            // The order of these labels must match the positions returned by selectedSizeIndex and
            // handled in onItemSelected.
            adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                arrayOf("Standard", "Adaptive", "Smart", "Leaderboard", "MREC"))
            val selectedListener = BannerSizeSelectedListener()
            // The initial selection comes from the current banner view's size and is set before
            // the listener is attached.
            setSelection(selectedListener.selectedSizeIndex(), true)
            onItemSelectedListener = selectedListener
        }
        view.findViewById<AppCompatSpinner>(R.id.managerMode)?.run {
            // The position in this list is used directly as the loadingMode value in both
            // directions. The order must therefore follow the numeric loading modes.
            adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                arrayOf(
                    "FastestRequests",
                    "FastRequests",
                    "Optimal",
                    "HighPerformance",
                    "HighestPerformance",
                    "Manual"
                )
            )
            setSelection(CAS.settings.loadingMode)
            onItemSelectedListener = LoadingModeSelectedListener()
        }
        // The enable switches are bound only when this block runs, with 1000 passed to
        // CASHandler.main. Until then they keep their inflated state and have no listener, so
        // toggling them changes nothing.
        CASHandler.main(1000) {
            bindSwitches(view, this)
        }
        return view
    }

    /**
     * Dispatches by view id. The debug and mute switches write to CAS.settings.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Enable switches act only when manager() is non-null; otherwise the toggle is ignored.
        when (buttonView?.id) {
            R.id.switchDebugMode -> CAS.settings.debugMode = isChecked
            R.id.switchMute -> CAS.settings.mutedAdSounds = isChecked
            R.id.switchBannerEnabled -> CASTestActivity.manager()?.setEnabled(
                AdType.Banner,
                isChecked
            )
            R.id.switchInterEnabled -> CASTestActivity.manager()?.setEnabled(
                AdType.Interstitial,
                isChecked
            )
            R.id.switchRewardedEnabled -> CASTestActivity.manager()?.setEnabled(
                AdType.Rewarded,
                isChecked
            )
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.exitApp) {
            // Finishes the host activity. If the fragment is detached, activity is null and
            // nothing happens.
            activity?.finish()
        }
    }

    private class IntervalTextWatcher(
        private val editText: EditText,
        private val isInterstitial: Boolean
    ) : TextWatcher {
        /**
         * Reads the whole field on every edit. Text that is not an Int, such as an empty field or
         * "12a", throws inside runCatching and leaves the setting unchanged, while "30" sets it to
         * 30.
         */
        override fun afterTextChanged(s: Editable?) {
            runCatching {
                val interval = editText.text.toString().toInt()
                if (isInterstitial) {
                    CAS.settings.interstitialInterval = interval
                } else {
                    CAS.settings.bannerRefreshInterval = interval
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    private class BannerSizeSelectedListener : AdapterView.OnItemSelectedListener {
        /**
         * No branch returns 2. Any size that is not adaptive, leaderboard or medium rectangle, and
         * a missing banner view, shows as position 0.
         */
        fun selectedSizeIndex(): Int {
            val size = CASTestActivity.bannerView()?.size
            return when {
                size == null -> 0
                size.isAdaptive -> 1
                size == AdSize.LEADERBOARD -> 3
                size == AdSize.MEDIUM_RECTANGLE -> 4
                else -> 0
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(


            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // parent supplies the Context needed to build the adaptive and smart sizes.
            if(parent == null) return
            // With no banner view returned here, the selection is shown but no size is applied.
            val bannerView = CASTestActivity.bannerView() ?: return

            // Position 0 and any unlisted position fall back to the standard banner size.
            bannerView.size = when (position) {
                1 -> AdSize.getAdaptiveBannerInScreen(parent.context)
                2 -> AdSize.getSmartBanner(parent.context)
                3 -> AdSize.LEADERBOARD
                4 -> AdSize.MEDIUM_RECTANGLE
                else -> AdSize.BANNER
            }
        }

    }

    private class LoadingModeSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Each position maps one to one onto a loading mode number, for example position 2
            // ("Optimal") stores 2.
            CAS.settings.loadingMode = position
        }

    }


    companion object {
        /**
         * isChecked is set before the listener is attached, so restoring the current state does
         * not call setEnabled again. A null result from manager() shows the switch as off.
         */
        private fun bindSwitches(view: View, fragment: SettingsFragment) {

            view.findViewById<SwitchCompat>(R.id.switchBannerEnabled)?.apply {
                isChecked =
                    CASTestActivity.manager()?.isEnabled(AdType.Banner) == true
                setOnCheckedChangeListener(fragment)
            }

            view.findViewById<SwitchCompat>(R.id.switchInterEnabled)?.apply {
                isChecked =
                    CASTestActivity.manager()?.isEnabled(AdType.Interstitial) == true
                setOnCheckedChangeListener(fragment)
            }

            view.findViewById<SwitchCompat>(R.id.switchRewardedEnabled)?.apply {
                isChecked =
                    CASTestActivity.manager()?.isEnabled(AdType.Rewarded) == true
                setOnCheckedChangeListener(fragment)
            }
        }
    }
}

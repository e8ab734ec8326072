/*
 * hostApp() serves both this run and CASTestActivityTest. It sets CAS.manager as a side effect, so
 * it must run before the activity is built, since onCreate reads CAS.manager. The qualifiers fix a
 * 400x960 dp screen, and NATIVE graphics mode has Robolectric draw real pixels, so the image shows
 * the laid-out screen.
 */
package com.cleversolutions.ads.testsuit

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.ads.mediation.MediationUnit
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start example (mvn test -Dtest=StartExample): does the host app's part, opens the suite on
 * Robolectric, prints the texts of its screen and draws it into target/CASTestActivity.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h960dp")
class StartExample {

    /**
     * Units pair with infos by position, so the null fourth unit belongs to DeltaNet. Each of the
     * other three has a different state: AlphaAds cached and loaded, BetaBid a no-fill with an
     * error, GammaMedia skipped.
     */
    companion object {
        /** The host app's part: a manager with a few networks for the stand-in ad SDK. */
        fun hostApp(): MediationManager = MediationManager(
            listOf(
                MediationInfo("AlphaAds", 1),
                MediationInfo("BetaBid", 2),
                MediationInfo("GammaMedia", 0),
                MediationInfo("DeltaNet", 3),
            ),
            listOf(
                MediationUnit("AlphaAds", "AlphaAds", 1.25, 1, "4.2.0", "Loaded", true, creativeIdentifier = "cr-17"),
                MediationUnit("BetaBid", "BetaBidding", 0.8, 0, "2.1", "No Fill", false, "Timeout\nafter 5s"),
                MediationUnit("GammaMedia", "GammaMedia", 0.35, 2, "1.0.3", "Skipped", false),
                null,
            )
        ).also { CAS.manager = it }

        /**
         * Walks depth-first in child order. ViewGroup is checked first, and any TextView subclass,
         * such as buttons, edit fields and the banner, gives its text.
         */
        private fun texts(view: View): List<String> = when (view) {
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            is TextView -> listOf(view.text.toString())
            else -> emptyList()
        }
    }

    @Test
    fun start() {
        hostApp()
        val activity = Robolectric.buildActivity(CASTestActivity::class.java).setup().get()
        // Lets work delayed by up to one second run, so the texts and image show the screen after
        // that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.window.decorView
        texts(screen).forEach(::println)
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist,
        // or opening the stream throws.
        File("target/CASTestActivity.png").outputStream().use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}

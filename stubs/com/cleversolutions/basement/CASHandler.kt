// Stand-in for the ad SDK (package com.cleversolutions.basement): posts work on the main thread.
package com.cleversolutions.basement

import android.os.Handler
import android.os.Looper

object CASHandler {
    fun main(delay: Long, action: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(action, delay)
    }
}

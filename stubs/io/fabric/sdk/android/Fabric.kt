// Stand-in for io.fabric.sdk.android.Fabric (the start-up of the Fabric crash-reporting SDK, not
// served): with() takes the kits and only notes in the Android log that they were started.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Any) {
        Log.d("Fabric", "started: " + kits.joinToString { it.javaClass.simpleName })
    }
}

// Stand-in for the Bugfender remote logging SDK (not served by Maven Central): it writes to the
// Android log instead of a remote service.
package com.bugfender.sdk

import android.util.Log

object Bugfender {
    @JvmStatic
    fun d(tag: String, text: String) {
        Log.d(tag, text)
    }
}

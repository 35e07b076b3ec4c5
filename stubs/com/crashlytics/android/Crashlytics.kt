// Stand-in for com.crashlytics.android.Crashlytics (the crash-reporting kit, not served): a plain
// kit object that Fabric.with() takes; nothing is reported anywhere.
package com.crashlytics.android

class Crashlytics

/*
 * Initialises the push client with its project id when the process starts, then sets the
 * externally read-only pushEnabled flag.
 */
package ru.zenlaro.app

import android.app.Application
import ru.rustore.sdk.pushclient.RuStorePushClient

class ZenlaroApp : Application() {

    override fun onCreate() {
        super.onCreate()
        RuStorePushClient.init(this, "zenlaro-booking")
        pushEnabled = true
    }

    companion object {
        var pushEnabled = false
            private set
    }
}

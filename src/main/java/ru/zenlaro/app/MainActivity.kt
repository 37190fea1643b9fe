/*
 * Shows the booking site in a JavaScript-enabled WebView with a user agent from PushRegistrar, and
 * asks PushRegistrar to ensure registration after each finished page load.
 */
package ru.zenlaro.app

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.settings.userAgentString = PushRegistrar.userAgent()
        web.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                PushRegistrar.ensureRegistered(this@MainActivity)
            }
        }
        setContentView(web)
        // Opens the URL carried as intent data, such as a notification link, else the site root.
        web.loadUrl(intent.dataString ?: "https://booking.example/")
    }
}

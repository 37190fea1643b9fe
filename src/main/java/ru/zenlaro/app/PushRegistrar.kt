/*
 * Registers the device's RuStore push token with the booking server and ties it to the web session
 * cookie found in the WebView's CookieManager. Both ensureRegistered and onNewToken end in send,
 * which pulls the session value from the cookies, hashes token and session together, and skips the
 * request when that hash equals the last one stored as sent. The POST runs on one background
 * thread, so registrations go out one at a time, and only a 2xx reply stores the hash, so a failed
 * attempt is repeated on the next call.
 */
package ru.zenlaro.app

import android.content.Context
import android.util.Log
import android.webkit.CookieManager
import androidx.core.content.edit
import org.json.JSONObject
import ru.rustore.sdk.pushclient.RuStorePushClient
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.Executors

/** Регистрирует RuStore push-токен устройства на сервере. */
object PushRegistrar {
    private const val TAG = "ZenlaroPush"
    private const val PREFS = "push"
    private const val KEY_TOKEN = "token"
    private const val KEY_SENT = "sent"

    /**
     * A single worker thread keeps network calls off the caller's thread and runs queued
     * registrations in submission order.
     */
    private val io = Executors.newSingleThreadExecutor()

    /**
     * Matches the cookie with or without the __Secure- prefix, and group 1 takes the value up to
     * the next semicolon.
     */
    private val sessionCookie = Regex("""(?:__Secure-)?bookio\.session_token=([^;]+)""")

    /** Достаёт текущий RuStore-токен и регистрирует его, если пуши включены. */
    fun ensureRegistered(context: Context) {
        if (!ZenlaroApp.pushEnabled) return
        // The success listener runs later, so it captures the application context rather than the
        // caller's.
        val appContext = context.applicationContext
        RuStorePushClient.getToken()
            .addOnSuccessListener { token -> send(appContext, token) }
            .addOnFailureListener { error -> Log.i(TAG, "No push token: ${error.message}") }
    }

    /** Вызывается из [PushService.onNewToken]. */
    fun onNewToken(context: Context, token: String) {
        prefs(context).edit { putString(KEY_TOKEN, token) }
        send(context, token)
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun send(context: Context, token: String) {
        val cookies = CookieManager.getInstance().getCookie("https://booking.example") ?: return
        // Без сессии токен привязать не к кому.
        val session = sessionCookie.find(cookies)?.groupValues?.get(1) ?: return
        // The hash changes when either part changes, so the same token sent after signing in to
        // another account produces a new signature and a fresh POST.
        val signature = sha256("$token|$session")
        if (prefs(context).getString(KEY_SENT, null) == signature) return

        io.execute {
            try {
                val url = URL("https://booking.example/api/v1/me/push-devices")
                val connection = (url.openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    connectTimeout = 15_000
                    readTimeout = 15_000
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Cookie", cookies)
                    setRequestProperty("Origin", "https://booking.example")
                    setRequestProperty("User-Agent", userAgent())
                }
                val body = JSONObject().put("token", token).put("appVersion", "1.0.0").toString()
                // The finally block disconnects even when writing the body throws, and the outer
                // catch then logs the failure.
                val status = try {
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    connection.responseCode
                } finally { connection.disconnect() }
                if (status in 200..299) {
                    // Only a 2xx reply records the signature, so any other status leaves the
                    // stored value unchanged.
                    prefs(context).edit { putString(KEY_SENT, signature) }
                } else {
                    Log.i(TAG, "Push registration answered $status")
                }
            } catch (e: Exception) {
                Log.i(TAG, "Push registration failed: ${e.message}")
            }
        }
    }

    fun userAgent(): String = "ZenlaroApp/1.0.0 (Android)"

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}

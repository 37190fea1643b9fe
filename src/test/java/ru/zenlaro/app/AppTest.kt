/*
 * Robolectric tests of push registration and notifications, with every https URL routed to a local
 * server that records each push-device request as its Cookie header followed by its body.
 */
package ru.zenlaro.app

import android.app.NotificationManager
import android.content.Intent
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import java.net.*
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class AppTest {

    // Builds and resumes MainActivity, optionally with a launch intent, and returns its content
    // WebView.
    private fun openScreen(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent)
        .setup().get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    // Waits on an empty task sent to PushRegistrar's private executor, so earlier queued posts
    // finish first if it runs tasks in order.
    private fun awaitPosts() = (PushRegistrar::class.java.getDeclaredField("io")
        .apply { isAccessible = true }.get(PushRegistrar) as ExecutorService).submit {}.get()

    @Test
    fun pageLoadsRegisterTheTokenOncePerSession() {
        val web = openScreen()
        val pageLoaded = { shadowOf(web).webViewClient.onPageFinished(web, web.url); awaitPosts() }
        pageLoaded()
        CookieManager.getInstance().setCookie("https://booking.example", "bookio.session_token=s1")
        // The first load, without a session cookie, posted nothing; this one posts with cookie s1
        // and receives the server's single 500.
        pageLoaded()
        val refused = posts.poll()!!
        assertTrue("s1{\"token\":\"zenlaro-booking:" in refused)
        // The refused post is retried with the same body and gets 201, after which the next load
        // posts nothing.
        pageLoaded()
        assertEquals(refused, posts.poll())
        pageLoaded()
        // A new token causes exactly one more post, carrying t2.
        Robolectric.setupService(PushService::class.java).onNewToken("t2")
        awaitPosts()
        assertTrue("\"t2\"" in posts.single())
    }

    @Test
    fun pushShowsANotificationThatOpensItsLinkInTheApp() {
        val service = Robolectric.setupService(PushService::class.java)
        val manager = shadowOf(service.getSystemService(NotificationManager::class.java))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "T")))
        // A message without a body shows no notification.
        assertEquals(0, manager.size())
        service.onMessageReceived(RemoteMessage(mapOf("body" to "B", "link" to "/bookings/7")))
        manager.allNotifications.single().contentIntent.send()
        val intent = shadowOf(service.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("https://booking.example/bookings/7", shadowOf(openScreen(intent)).lastLoadedUrl)
    }

    companion object {
        private val posts = LinkedBlockingQueue<String>()
        private var answers = 0

        init {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            server.createContext("/api/v1/me/push-devices") {
                posts.add(it.requestHeaders.getFirst("Cookie") + it.requestBody.reader().readText())
                // Only the first request in the JVM gets 500; every later one gets 201.
                it.sendResponseHeaders(if (answers++ == 0) 500 else 201, -1)
                it.close()
            }
            server.start()
            // The factory can be set only once per JVM, hence the companion init; it keeps the
            // path and query of https URLs.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL) =
                        URL("http://127.0.0.1:${server.address.port}${url.file}").openConnection()
                }
            }
        }
    }
}

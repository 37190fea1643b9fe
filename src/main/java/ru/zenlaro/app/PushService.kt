/*
 * Handles RuStore push callbacks: a new token is passed to PushRegistrar for server registration,
 * and each incoming message is turned into a booking notification.
 */
package ru.zenlaro.app

import android.util.Log
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService

/** RuStore-сервис: получает новый токен и показывает системное уведомление о пуше. */
class PushService : RuStoreMessagingService() {

    override fun onNewToken(token: String) {
        PushRegistrar.onNewToken(applicationContext, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        // The title comes from the data payload first, then from the notification block, and
        // finally falls back to the app name.
        val title = data["title"]
            ?: message.notification?.title
            ?: getString(R.string.app_name)

        // A message with no body in either place is dropped and shows no notification.
        val body = data["body"] ?: message.notification?.body ?: return

        // Принимаем только относительные пути внутри приложения.
        val link = data["link"]?.takeIf { it.startsWith("/") } ?: "/"

        Notifications.showBooking(applicationContext, title, body, link)
    }

    override fun onDeletedMessages() {}

    override fun onError(errors: List<RuStorePushClientException>) {
        // Errors are only logged, and registration is not retried here.
        for (error in errors) Log.w(TAG, "RuStore Push error", error)
    }

    companion object {
        private const val TAG = "ZenlaroPush"
    }
}

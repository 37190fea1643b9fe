// Stand-in for the RuStore Push SDK's service, which the RuStore app calls.
package ru.rustore.sdk.pushclient.messaging.service

import android.app.Service
import android.content.Intent
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

abstract class RuStoreMessagingService : Service() {
    override fun onBind(intent: Intent?) = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onDeletedMessages() {}

    open fun onError(errors: List<RuStorePushClientException>) {}
}

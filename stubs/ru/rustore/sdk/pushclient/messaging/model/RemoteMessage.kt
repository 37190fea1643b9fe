// Stand-in for the RuStore Push SDK's push message.
package ru.rustore.sdk.pushclient.messaging.model

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?)
}

// Stand-in for the RuStore Push SDK's error type.
package ru.rustore.sdk.pushclient.messaging.exception

class RuStorePushClientException(message: String) : Exception(message)

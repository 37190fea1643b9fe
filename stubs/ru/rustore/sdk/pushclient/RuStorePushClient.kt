// Stand-in for the RuStore Push SDK, whose host (the RuStore app) issues tokens and delivers pushes.
package ru.rustore.sdk.pushclient

import android.content.Context
import java.util.UUID

object RuStorePushClient {
    private var token: String? = null

    fun init(context: Context, projectId: String) {
        token = "$projectId:${UUID.randomUUID()}"
    }

    fun getToken() = TokenTask(token)

    class TokenTask(private val token: String?) {
        fun addOnSuccessListener(listener: (String) -> Unit) = apply { token?.let(listener) }

        fun addOnFailureListener(listener: (Exception) -> Unit) = apply {
            if (token == null) listener(IllegalStateException("init was not called"))
        }
    }
}

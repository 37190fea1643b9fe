/*
 * Posts a booking notification whose tap reopens MainActivity on a site page built from a relative
 * link.
 */
package ru.zenlaro.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

object Notifications {
    private const val CHANNEL = "bookings"

    fun showBooking(context: Context, title: String, body: String, link: String) {
        // The channel is created on every call, and repeating it with the same id leaves the
        // existing channel's importance unchanged.
        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Truncated millisecond time serves as both notification id and request code, so two calls
        // in the same millisecond replace one another.
        val id = System.currentTimeMillis().toInt()
        val open = Intent(context, MainActivity::class.java).setData(Uri.parse("https://booking.example$link"))
        manager.notify(id, Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE))
            .build())
    }
}

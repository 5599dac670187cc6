/*
 * Builds the ongoing notification that shows the up and down rates and reopens MainActivity when
 * tapped. getGeneralNotification is the entry point. On Android O and later it goes through
 * getNotificationBuilder, which registers the channel before returning a builder bound to it. On
 * older releases it builds directly, and the platform ignores the channel id there.
 */
package com.norderia.fastervpn.service

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norderia.fastervpn.R
import com.norderia.fastervpn.screens.main.MainActivity

object NotificationHelper {
    const val CHANNEL_GENERAL = "general_channel"

    /**
     * Called only from the O-and-later branch, since NotificationChannel needs API 26. Creating a
     * channel whose id already exists does not register a second one, so repeated calls leave a
     * single channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    fun getNotificationBuilder(context: Context, importance: Int, channelId: String, name: String)
            : NotificationCompat.Builder {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mChannel = NotificationChannel(channelId, name, importance)
        notificationManager.createNotificationChannel(mChannel)
        return NotificationCompat.Builder(context, channelId)
    }

    fun getGeneralNotification(context: Context, up: String, down: String): Notification {
        val builder: NotificationCompat.Builder
        val nIntent = MainActivity.newIntent(context, true)
        // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the front instead
        // of stacking a new copy.
        nIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Fixed request code 5 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on every call.
        val intent = PendingIntent.getActivities(context, 5, arrayOf(nIntent), PendingIntent.FLAG_UPDATE_CURRENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chName = context.getString(R.string.notification_ch_general_name)
            builder = getNotificationBuilder(context, NotificationManager.IMPORTANCE_LOW, CHANNEL_GENERAL, chName)
        } else {
            builder = NotificationCompat.Builder(context, CHANNEL_GENERAL)
        }
        // The text reads, for example, "1.0 KB/s↑2.0 KB/s↓". Ongoing plus no auto-cancel keeps the
        // notification from being swiped away or dismissed on tap.
        builder.setContentTitle(context.getString(R.string.notification_title))
                .setContentText(String.format("%s↑%s↓", up, down))
                .setSmallIcon(R.drawable.ic_vpn)
                .setContentIntent(intent)
                .setAutoCancel(false)
                .setOngoing(true)
        return builder.build()
    }
}

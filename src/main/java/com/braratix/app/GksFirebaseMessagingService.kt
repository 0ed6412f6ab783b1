/*
 * Receives Firebase Cloud Messaging callbacks. A new token is handed to GksApi and then registered
 * in a coroutine. Each incoming message becomes a high-priority notification that opens
 * MainActivity. The title and body come from the data payload first, then the notification
 * payload, then fixed text. The data keys order_number, ticket_id and screen are copied into the
 * launch intent's extras so the activity can route the tap. The coroutine scope lives as long as
 * the service and is cancelled in onDestroy.
 */
package com.braratix.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class GksFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later tokens, and
     * Dispatchers.IO keeps the registration off the main thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        GksApi.initialize(applicationContext)
        // The token is saved on the calling thread before the registration coroutine starts, so it
        // is stored even if that coroutine fails or is cancelled.
        GksApi.saveFcmToken(token)
        serviceScope.launch {
            GksApi.registerFcmToken(token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Example: no data title and a notification title of "Paid" gives "Paid"; with neither
        // present, the fixed text is used.
        val title = message.data["title"] ?: message.notification?.title ?: "Acme Services"
        val body = message.data["body"] ?: message.notification?.body ?: "Your order has a new update."
        showNotification(title, body, message.data)
    }

    private fun showNotification(title: String, body: String, data: Map<String, String>) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; creating a channel whose id already exists
        // does not reset the importance the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Acme updates",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Proof, payment, order and support updates"
                enableVibration(true)
            }
            manager.createNotificationChannel(channel)
        }

        // orEmpty turns missing keys into "", so both extras are always put, possibly empty.
        val orderNumber = data["order_number"].orEmpty()
        val ticketId = data["ticket_id"].orEmpty()
        val screen = data["screen"].orEmpty()
        val openIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity, which gets the intent
            // through onNewIntent instead of a new instance being created.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("open_order_number", orderNumber)
            putExtra("open_ticket_id", ticketId)
            // Example: order_number "A12" with no ticket and no screen adds no open_screen; if
            // both ids are blank, the notification center is opened.
            if (screen == "notifications" || (orderNumber.isBlank() && ticketId.isBlank())) {
                putExtra("open_screen", "notifications")
            }
        }
        // Shared by the pending intent request code and the notification id.
        val notificationId = (orderNumber + ticketId + data["type"].orEmpty() + System.currentTimeMillis()).hashCode()
        // A distinct request code keeps FLAG_UPDATE_CURRENT from overwriting the extras of earlier
        // pending intents; FLAG_IMMUTABLE is required from API 31.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val logo = BitmapFactory.decodeResource(resources, R.drawable.gks_logo)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(logo)
            .setColor(0xFF1F66E5.toInt())
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Posting with an id that is already shown replaces that notification.
        manager.notify(notificationId, notification)
    }

    override fun onDestroy() {
        // Cancelling first stops any registration still running when the service is torn down.
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "gks_order_updates"
    }
}

/*
 * Receives push data messages and turns them into system notifications. onMessageReceived filters
 * first: a message marked for new users is dropped once this device has already handled one, and
 * devices outside the accepted locales get nothing. It then marks the device as no longer new,
 * gets a channel from createNewsNotificationChannel, builds a PendingIntent to one of three
 * activities based on the type field, and posts the notification under a random id. The
 * is_new_receiver flag in the prefs file is the only state carried from one delivery to the next.
 */
package ru.welnovan.booksdetectivewoman.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlin.random.Random

import ru.welnovan.booksdetectivewoman.GoAwayActivity
import ru.welnovan.booksdetectivewoman.NewsActivity
import ru.welnovan.booksdetectivewoman.R
import ru.welnovan.booksdetectivewoman.SocialActivity

class MessagingService : FirebaseMessagingService() {

    companion object {
        const val TOPIC_WELNOVAN_LOVE_BOOKS_NEWS = "welnovan_love_books_news"
        /**
         * Types other than social all land on the NEWS channel id in
         * createNewsNotificationChannel.
         */
        const val NEWS_CHANNEL_ID = "1"
        const val SOCIAL_CHANNEL_ID = "2"

        /**
         * Values expected in the payload's type field; onMessageReceived builds a tap target only
         * for new_app, news and social.
         */
        const val NOTIFICATION_TYPE_NEW_APP = "new_app"
        const val NOTIFICATION_TYPE_NEWS = "news"
        const val NOTIFICATION_TYPE_SOCIAL = "social"
        const val NOTIFICATION_TYPE_UPDATE = "update"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("tag", "Message data payload: " + remoteMessage.data)

        // Null when the payload has no type entry.
        val notificationType = remoteMessage.data["type"]

        // A missing "to_new_users", like any value other than "true", reads as false.
        val isNewOnly = remoteMessage.data["to_new_users"].toBoolean()
        // Defaults to true, so a fresh install counts as a new receiver until a message first gets
        // past the locale check.
        val isNewReceiver = getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("is_new_receiver", true)
        // Example: to_new_users=true on a device whose is_new_receiver is already false returns
        // here with no notification, while a device that has never passed the locale check still
        // gets it.
        if (isNewOnly && !isNewReceiver) {
            getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_new_receiver", false).apply()
            return
        }

        // Returns before the flag is cleared, so devices in other locales stay new receivers.
        if (!Helper.isRussianLocale(applicationContext)) return

        getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("is_new_receiver", false).apply()

        remoteMessage.let {
            val notificationTitle = it.data["title"]
            val notificationBody = it.data["message"]
            val notificationBtn1Title = it.data["btn1_title"]
            val notificationBtn1Link = it.data["btn1_url"]
            // Range is 1 to 776 because the upper bound is exclusive. The same number is both the
            // notification id and the PendingIntent request code, so two messages that draw the
            // same number share an id, and the later one replaces the earlier.
            val notificationId = Random.nextInt(1, 777)
            // Stays null for any type without a branch below, leaving the notification and its
            // action button with no tap target.
            var pendingIntent: PendingIntent? = null
            val intent: Intent

            // A missing "type" is handled as an unknown one; this also creates or refreshes the
            // channel before the notification is built.
            val notificationChannel = createNewsNotificationChannel(notificationType.orEmpty())

            when (notificationType) {
                NOTIFICATION_TYPE_NEW_APP -> {
                    intent = Intent(this, GoAwayActivity::class.java)
                    // Clears the existing task so GoAwayActivity starts alone, whereas the other
                    // two types open with their parent stack.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("type", notificationType)
                    intent.putExtra("btn1_url", notificationBtn1Link)
                    intent.putExtra("btn1_title", notificationBtn1Title)
                    intent.putExtra("notificationId", notificationId)

                    // The notification id is the request code, so each notification keeps its own
                    // extras instead of overwriting those of the previous one for the same target.
                    pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                }
                NOTIFICATION_TYPE_NEWS -> {
                    // addNextIntentWithParentStack puts any parent activities declared for
                    // NewsActivity beneath it, so Back stays inside the app.
                    val stackBuilder = TaskStackBuilder.create(this)
                    intent = Intent(this, NewsActivity::class.java)
                    intent.putExtra("type", notificationType)
                    intent.putExtra("btn1_url", notificationBtn1Link)
                    intent.putExtra("btn1_title", notificationBtn1Title)
                    intent.putExtra("notificationId", notificationId)
                    stackBuilder.addNextIntentWithParentStack(intent)

                    pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
                }
                NOTIFICATION_TYPE_SOCIAL -> {
                    // Same back-stack pattern as the news branch, with SocialActivity as the
                    // target.
                    val stackBuilder = TaskStackBuilder.create(this)
                    intent = Intent(this, SocialActivity::class.java)
                    intent.putExtra("type", notificationType)
                    intent.putExtra("btn1_url", notificationBtn1Link)
                    intent.putExtra("btn1_title", notificationBtn1Title)
                    intent.putExtra("notificationId", notificationId)
                    stackBuilder.addNextIntentWithParentStack(intent)

                    pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            }

            // R.drawable.logo must resolve to a bitmap resource, or this cast throws.
            val icon = (getDrawable(R.drawable.logo) as BitmapDrawable).bitmap
            // Before API 26 the channel id is ignored and PRIORITY_HIGH does the job importance
            // does on newer systems. The action button reuses the content PendingIntent and is
            // labelled with btn1_title.
            val notificationBuilder = NotificationCompat.Builder(this, notificationChannel)
                .setSmallIcon(R.drawable.ic_book_open)
                .setLargeIcon(icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBody)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_apps, it.data["btn1_title"], pendingIntent)

            with(NotificationManagerCompat.from(this)) {
                notify(notificationId, notificationBuilder.build())
            }
        }
    }

    /**
     * Returns the channel id for a type and, on API 26+, creates that channel with high
     * importance; creating an id that already exists only updates its name and description. Below
     * API 26 it returns SOCIAL_CHANNEL_ID for every type, and that id is not used there.
     */
    private fun createNewsNotificationChannel(notificationType: String): String {
        var notificationChannelId = SOCIAL_CHANNEL_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence
            val descriptionText: String
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel: NotificationChannel

            if (notificationType == NOTIFICATION_TYPE_SOCIAL) {
                // Name and description are fixed Russian strings shown in the system channel
                // settings.
                name = "События в соцсетях"
                descriptionText = "Уведомления об интересных событиях и постах в соцсетях"
                notificationChannelId = SOCIAL_CHANNEL_ID
                channel = NotificationChannel(SOCIAL_CHANNEL_ID, name, importance)
            } else {
                name = "Обновления"
                descriptionText = "Уведомления о важных обновлениях и свежих релизах"
                notificationChannelId = NEWS_CHANNEL_ID
                channel = NotificationChannel(NEWS_CHANNEL_ID, name, importance)
            }

            channel.description = descriptionText

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        return notificationChannelId
    }
}

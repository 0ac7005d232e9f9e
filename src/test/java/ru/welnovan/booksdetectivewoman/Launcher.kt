package ru.welnovan.booksdetectivewoman

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button

import com.google.firebase.messaging.RemoteMessage

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import ru.welnovan.booksdetectivewoman.utils.MessagingService

/**
 * The program's start: plays the push server, hands the message from the `push.*` properties to
 * the service, then taps the notification and its screen's button as a user would.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun run() {
        // Without a locale property the run uses ru; other locales drop every message.
        RuntimeEnvironment.setQualifiers(System.getProperty("locale", "ru"))
        // A property push.btn1_url=X becomes the entry btn1_url to X in the message data.
        val data = System.getProperties().stringPropertyNames().filter { it.startsWith("push.") }
            .associate { it.removePrefix("push.") to System.getProperty(it) }
        println("Push: $data")
        val posted = push(data)
        if (posted.isEmpty()) println("No notification posted")
        for (notification in posted) {
            val extras = notification.extras
            println("Notification on channel ${notification.channelId}: " +
                "title \"${extras.getCharSequence(Notification.EXTRA_TITLE)}\", " +
                "text \"${extras.getCharSequence(Notification.EXTRA_TEXT)}\", " +
                "button \"${notification.actions[0].title}\"")
            val contentIntent = notification.contentIntent
            // Update and empty messages post a notification with no content intent.
            if (contentIntent == null) {
                println("Tapped: the notification opens nothing")
                continue
            }
            val screen = open(tap(contentIntent))
            val btn1 = screen.findViewById<Button>(R.id.btn1)!!
            println("Tapped: ${screen.javaClass.simpleName} opened")
            if (btn1.visibility != View.VISIBLE) {
                println("Its button is hidden")
                continue
            }
            btn1.performClick()
            // Shows what the button started, or null if it started nothing.
            val link = shadowOf(screen).nextStartedActivity
            println("Its button \"${btn1.text}\" opens ${link.action} ${link.dataString}")
        }
    }
}

/** Hands the message to the service as the push server does; returns the notifications shown. */
fun push(data: Map<String, String>): List<Notification> {
    Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(data))
    // Runs work the service posted to the main looper before the notifications are read.
    shadowOf(Looper.getMainLooper()).idle()
    // Every active notification, not only this push's, so callers cancel first to count one.
    return shadowOf(notificationManager()).allNotifications
}

fun notificationManager(): NotificationManager =
    RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!

/** Sends the intent as a tap on the notification does; returns the intent that Android starts. */
fun tap(pendingIntent: PendingIntent): Intent {
    // send only queues the start; idling the looper lets the application record the started
    // activity.
    pendingIntent.send()
    shadowOf(Looper.getMainLooper()).idle()
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

/** Starts the screen that the intent names, as Android does. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): NotificationActivity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<NotificationActivity>, intent)
        .setup().get()

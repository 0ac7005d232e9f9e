/*
 * Drives the messaging service with data maps through the push, tap and open helpers and checks
 * the notifications it posts. The tests cover the channel used for each type, the screen each tap
 * starts and the link it carries, and two pushes of one type. They also cover messages with no tap
 * target, the to_new_users rule and locale filtering. Runs under the ru qualifier by default,
 * since the en test shows that another locale drops every message.
 */
package ru.welnovan.booksdetectivewoman

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru")
class MessagingServiceTest {

    /**
     * Builds a payload with the keys these tests vary; the url defaults to one ending in the type,
     * so each link shows which push it came from.
     */
    private fun message(type: String, url: String = "https://example.com/$type", toNewUsers: Boolean = false) =
        mapOf(
            "type" to type, "to_new_users" to toNewUsers.toString(), "title" to "Title",
            "message" to "Text", "btn1_title" to "Read", "btn1_url" to url
        )

    /**
     * Clears posted notifications so that push, which returns all of them, reports only what the
     * next message adds.
     */
    private fun cancelAll() = notificationManager().cancelAll()

    @Test
    fun eachTypeOpensItsScreenOnItsChannel() {
        for ((type, channel, screen) in listOf(
            Triple("news", "1", NewsActivity::class.java),
            Triple("social", "2", SocialActivity::class.java),
            Triple("new_app", "1", GoAwayActivity::class.java)
        )) {
            cancelAll()
            // single fails if no notification was posted or an earlier one remained.
            val notification = push(message(type)).single()
            assertEquals(channel, notification.channelId)
            // Tapping the notification and pressing its first action send the same PendingIntent.
            assertEquals(notification.contentIntent, notification.actions[0].actionIntent)
            val intent = tap(notification.contentIntent)
            assertEquals(screen.name, intent.component!!.className)
            assertEquals("https://example.com/$type", intent.getStringExtra("btn1_url"))
        }
    }

    @Test
    fun twoPushesOfOneTypeOpenTheirOwnLinks() {
        // Notification ids are random: start again if the second push replaced the first.
        do {
            cancelAll()
            push(message("news", "https://example.com/a"))
        } while (push(message("news", "https://example.com/b")).size < 2)
        // Each tap must deliver its own url; the links are compared as a set because the order of
        // posted notifications is not fixed.
        val links = shadowOf(notificationManager()).allNotifications.map { tap(it.contentIntent).getStringExtra("btn1_url") }
        assertEquals(setOf("https://example.com/a", "https://example.com/b"), links.toSet())
    }

    @Test
    fun openedScreenCancelsItsNotificationAndItsButtonOpensTheLink() {
        val screen = open(tap(push(message("social")).single().contentIntent))
        assertTrue(shadowOf(notificationManager()).allNotifications.isEmpty())
        val btn1 = screen.findViewById<Button>(R.id.btn1)!!
        assertEquals(View.VISIBLE, btn1.visibility)
        assertEquals("Read", btn1.text.toString())
        btn1.performClick()
        assertEquals("https://example.com/social", shadowOf(screen).nextStartedActivity.dataString)
    }

    @Test
    fun updateOrEmptyMessageOpensNothing() {
        // Both the update type and an empty map still post one notification on channel 1, but one
        // with no content intent.
        for (data in listOf(message("update"), emptyMap())) {
            cancelAll()
            val notification = push(data).single()
            assertEquals("1", notification.channelId)
            assertNull(notification.contentIntent)
        }
    }

    @Test
    fun messageToNewUsersIsDroppedAfterTheFirstMessage() {
        // The first message marks the receiver as no longer new, so a second to_new_users message
        // posts nothing.
        assertEquals(1, push(message("news", toNewUsers = true)).size)
        cancelAll()
        assertTrue(push(message("news", toNewUsers = true)).isEmpty())
    }

    @Test
    @Config(qualifiers = "en")
    fun otherLocaleDropsEveryMessageAndStaysNewReceiver() {
        assertTrue(push(message("news")).isEmpty())
        // The flag is read with default true, so the assert holds whether it was never written or
        // written as true.
        val prefs = App.getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("is_new_receiver", true))
    }

    @Test
    fun screenWithoutLinkHidesItsButton() {
        // The intent carries a title but no btn1_url, and the missing link alone is what hides the
        // button.
        val screen = Robolectric.buildActivity(NewsActivity::class.java, Intent().putExtra("btn1_title", "Read")).setup().get()
        assertEquals(View.GONE, screen.findViewById<Button>(R.id.btn1)!!.visibility)
    }
}

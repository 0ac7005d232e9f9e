/*
 * Checks Helper under Robolectric, covering locale grouping, capitalizing and escaping text, the
 * link each redirect starts, and whether given package names count as installed. It also checks
 * how loadUrl fills an ImageView. Redirect tests read started intents through the activity's
 * shadow, and each read pops the next one in order, so every goTo call is paired with exactly one
 * read. Image tests write a real PNG to a temp file and poll the main looper until the loaded
 * drawable arrives or the wait runs out.
 */
package ru.welnovan.booksdetectivewoman

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView

import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

import ru.welnovan.booksdetectivewoman.utils.Helper
import ru.welnovan.booksdetectivewoman.utils.loadUrl

@RunWith(RobolectricTestRunner::class)
class HelperTest {

    /**
     * Application whose package manager shadow the tests change and in which the image views are
     * created.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds a fully set-up NewsActivity that serves as the Context for redirects and records the
     * intents they start.
     */
    private fun activity() = Robolectric.buildActivity(NewsActivity::class.java).setup().get()

    @Test
    fun russianGroupLocales() {
        for (language in listOf("ru", "uk", "be", "kk")) {
            // The test expects the application context to follow the new qualifiers, so each
            // language is checked in turn.
            RuntimeEnvironment.setQualifiers(language)
            assertTrue(language, Helper.isRussianLocale(App.getContext()))
        }
        for (language in listOf("en", "de")) {
            RuntimeEnvironment.setQualifiers(language)
            assertFalse(language, Helper.isRussianLocale(App.getContext()))
        }
    }

    @Test
    fun textHelpers() {
        assertEquals("Detective", Helper.upFirstLetter("detective"))
        assertEquals("", Helper.upFirstLetter(null))
        assertEquals("", Helper.upFirstLetter(""))
        // A single quote is doubled, so O'Neil becomes O''Neil, as SQL string literals require.
        assertEquals("O''Neil", Helper.escapeSqlParam("O'Neil"))
    }

    @Test
    fun telegramOpensTheAppWhereOneResolvesTheLinkElseTheSite() {
        val activity = activity()
        // With activity checking on, startActivity only succeeds for intents that a registered
        // activity resolves, so the resolvers added below decide what each goTo may open.
        shadowOf(app).checkActivities(true)
        for ((goTo, domain) in listOf(
            Helper::goToTelegram to "example_publisher",
            Helper::goToTelegramLovebooks to "sample_novels",
            Helper::goToTelegramBot to "example_lookup_agent"
        )) {
            for (link in listOf("https://t.me/$domain", "tg://resolve?domain=$domain")) {
                // Each pass installs one more app that can open a link: first a browser, then Telegram.
                val resolver = ResolveInfo()
                // Using the link itself as package and activity name keeps each resolver distinct.
                resolver.activityInfo = ActivityInfo().apply { packageName = link; name = link }
                shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), resolver)
                goTo(activity)
                // On the first pass only the https link resolves, so the site is expected; once
                // the tg link also resolves, that link is expected instead.
                assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)
            }
        }
    }

    @Test
    fun plainRedirectsOpenTheirSites() {
        val activity = activity()
        for ((goTo, link) in listOf(
            Helper::goToVk to "https://vk.com/example_publisher",
            Helper::goToYt to "https://www.youtube.com/channel/UCexampleChannelId0000000?sub_confirmation=1",
            Helper::goToInsta to "https://www.instagram.com/example.account/",
            Helper::goToZen to "https://zen.yandex.ru/id/000000000000000000000000"
        )) {
            // Activity checking stays off in this test, so each redirect is expected to start a
            // view intent for its fixed link whatever is installed.
            goTo(activity)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(link, started.dataString)
        }
    }

    @Test
    fun installedAppChecks() {
        // A fresh environment has none of the three packages installed, so each check starts out
        // false.
        assertFalse(Helper.vkExists())
        assertFalse(Helper.tgExists())
        assertFalse(Helper.instaExists())
        // Installing just these three package names is enough to turn all three checks true.
        for (name in listOf("com.amberfog.reader", "org.thunderdog.challegram", "com.instagram.android")) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })
        }
        assertTrue(Helper.vkExists())
        assertTrue(Helper.tgExists())
        assertTrue(Helper.instaExists())
    }

    /**
     * Starts loading the url into a new view and returns at once; the real image may arrive later.
     */
    private fun poster(url: String): ImageView {
        val view = ImageView(app)
        view.loadUrl(url, app)
        return view
    }

    /**
     * Width in pixels of the bitmap now shown, which tells the 60-pixel placeholder apart from the
     * 7-pixel test image.
     */
    private fun ImageView.shownWidth() = (drawable as BitmapDrawable).bitmap.width

    /**
     * Polls up to 500 times. Each round sleeps 20 ms so the loader thread can work, then advances
     * the main looper by 250 ms so its result is delivered. The whole wait takes at most about 10
     * s of real time. It stops early once a PicassoDrawable is shown; on timeout it returns
     * quietly and leaves the caller's assert to fail.
     */
    private fun ImageView.waitForImage() {
        repeat(500) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            if (drawable?.javaClass?.simpleName == "PicassoDrawable") return
        }
    }

    private fun posterFile(): String {
        val file = File.createTempFile("poster", ".png")
        file.deleteOnExit()
        // A 7 by 5 transparent image gives a width that differs from the placeholder's 60, so the
        // asserts can tell the two apart.
        ImageIO.write(BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", file)
        return Uri.fromFile(file).toString()
    }

    @Test
    @Config(qualifiers = "ru")
    fun posterShowsPlaceholderThenTheImage() {
        val view = poster(posterFile())
        // Right after loadUrl, the 60-pixel placeholder is already set.
        assertEquals(60, view.shownWidth())
        view.waitForImage()
        // Under a Russian-group locale, the loaded poster replaces the placeholder.
        assertEquals(7, view.shownWidth())
    }

    @Test
    @Config(qualifiers = "en")
    fun posterOutsideRussianGroupShowsNoPoster() {
        val view = poster(posterFile())
        view.waitForImage()
        // Outside the Russian group the 60-pixel drawable is still shown after waiting, so the
        // image never replaced it.
        assertEquals(60, view.shownWidth())
    }
}

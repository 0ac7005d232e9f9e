/*
 * Gathers app-wide helpers in one singleton: an in-memory first-launch flag, default
 * remote-setting values, a locale check for four language codes, string tweaks for display and SQL
 * literals, and intents that open external profile pages. The messaging-app redirects first try an
 * app-specific URI scheme and, when starting that activity throws, open a web address instead. The
 * *Exists methods ask the package manager, through App.getContext(), for a fixed list of package
 * names and stop at the first one found. Nothing here is persisted, so the first-launch flag lasts
 * only as long as the process.
 */
package ru.welnovan.booksdetectivewoman.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import org.json.JSONObject

import ru.welnovan.booksdetectivewoman.App

object Helper {
    var PREFERENCES_NAME = "prefs"
    var PREF_VOTED = "voted"
    var PREF_LAUNCH_COUNTER = "launch_counter"
    /**
     * Changed only through setFirstLaunch and false again at every process start, so it must be
     * set before isFirstLaunch() is read.
     */
    private var isFirstLaunch = false

    fun isFirstLaunch() = isFirstLaunch

    /**
     * Read once, when the object is first initialized.
     */
    var newLine = System.getProperty("line.separator")

    fun setFirstLaunch(isFirstLaunch: Boolean) {
        Helper.isFirstLaunch = isFirstLaunch
    }

    /**
     * A new map is built on each call, so callers may change their copy without affecting later
     * calls.
     */
    fun getDefaultRemoteSettings(): Map<String, Any> {
        return mapOf(
            "show_tg_bot" to false,
            "show_tg_lovebooks" to true,
            "show_zen" to false
        )
    }

    /**
     * On API 24+ only the first entry of the locale list is checked, so a user whose second
     * preference is Russian still gets false; older devices read the single deprecated locale.
     * Returns true for the codes ru, uk, be and kk.
     */
    fun isRussianLocale(context: Context): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> context.resources.configuration.locales
                .get(0).language == "ru" || context.resources.configuration.locales
                .get(0).language == "uk" || context.resources.configuration.locales
                .get(0).language == "be" || context.resources.configuration.locales
                .get(0).language == "kk"
            else -> @Suppress("DEPRECATION") context.resources.configuration.locale.language == "ru"
                    || context.resources.configuration.locale
                .language == "uk" || context.resources.configuration.locale
                .language == "be" || context.resources.configuration.locale
                .language == "kk"
        }
    }

    fun upFirstLetter(word: String?): String {
        return if (!word.isNullOrEmpty()) {
            // null and an empty string both return "". toUpperCase() with no argument uses the
            // default locale.
            word.substring(0, 1).toUpperCase() + word.substring(1)
        } else {
            ""
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; no other characters are changed.
     */
    fun escapeSqlParam(sqlParam: String): String {
        return sqlParam.replace("'".toRegex(), "''")
    }

    //редирект в телеграм
    fun goToTelegram(context: Context) {
        // startActivity throws when no installed app handles the custom scheme; the catch then
        // opens the matching web link instead.
        try {
            val uri = "tg://resolve?domain=example_publisher"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            val uri = "https://t.me/example_publisher"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        }
    }
    /**
     * Same scheme-then-web fallback as goToTelegram, for a different channel name.
     */
    fun goToTelegramLovebooks(context: Context) {
        try {
            val uri = "tg://resolve?domain=sample_novels"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            val uri = "https://t.me/sample_novels"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        }
    }
    /**
     * Same scheme-then-web fallback as goToTelegram, for a different account name.
     */
    fun goToTelegramBot(context: Context) {
        try {
            val uri = "tg://resolve?domain=example_lookup_agent"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        } catch (e: Exception) {
            e.printStackTrace()
            val uri = "https://t.me/example_lookup_agent"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(uri)
            context.startActivity(i)
        }
    }

    //редирект во вконтакте
    fun goToVk(context: Context) {
        // No fallback: if nothing can handle the https link, the exception from startActivity
        // reaches the caller.
        val uri = "https://vk.com/example_publisher"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        context.startActivity(i)
    }

    //редирект на ютуб канал
    fun goToYt(context: Context) {
        val uri = "https://www.youtube.com/channel/UCexampleChannelId0000000?sub_confirmation=1"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        context.startActivity(i)
    }

    //редирект в insta
    fun goToInsta(context: Context) {
        val uri = "https://www.instagram.com/example.account/"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        context.startActivity(i)
    }

    //редирект в дзен
    fun goToZen(context: Context) {
        val uri = "https://zen.yandex.ru/id/000000000000000000000000"
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(uri)
        context.startActivity(i)
    }

    fun getSocialsFile(): JSONObject? = null

    //проверка на наличие вконтакте на устройстве
    fun vkExists(): Boolean {
        // getPackageInfo throws when a package is absent; the flag turns true at the first package
        // found, and the later checks are skipped.
        var is_exist = false
        try {
            App.getContext().packageManager
                .getPackageInfo("com.vkontakte.android", 0)
            is_exist = true
        } catch (ignored: Exception) {
        }

        if (!is_exist) {
            try {
                App.getContext().packageManager
                    .getPackageInfo("com.perm.kate_new_6", 0)
                is_exist = true
            } catch (ignored: Exception) {
            }

        }
        if (!is_exist) {
            try {
                App.getContext().packageManager
                    .getPackageInfo("com.amberfog.vkfree", 0)
                is_exist = true
            } catch (ignored: Exception) {
            }

        }
        if (!is_exist) {
            try {
                App.getContext().packageManager
                    .getPackageInfo("com.amberfog.reader", 0)
                is_exist = true
            } catch (ignored: Exception) {
            }

        }
        return is_exist
    }

    //проверка на наличие телеграма на устройстве
    fun tgExists(): Boolean {
        // Checks two client packages in order and stops at the first one installed.
        var is_exist = false
        try {
            App.getContext().packageManager
                .getPackageInfo("org.telegram.messenger", 0)
            is_exist = true
        } catch (ignored: Exception) {
        }
        if (!is_exist) {
            try {
                App.getContext().packageManager
                    .getPackageInfo("org.thunderdog.challegram", 0)
                is_exist = true
            } catch (ignored: Exception) {
            }
        }
        return is_exist
    }

    //проверка на наличие инсты на устройстве
    fun instaExists(): Boolean {
        // Single-package version of the same probe.
        var is_exist = false
        try {
            App.getContext().packageManager
                .getPackageInfo("com.instagram.android", 0)
            is_exist = true
        } catch (ignored: Exception) {
        }
        return is_exist
    }
}

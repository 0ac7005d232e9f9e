/*
 * Stores the application context in onCreate so the static getContext can return it; reading it
 * earlier throws.
 */
package ru.welnovan.booksdetectivewoman

import android.app.Application
import android.content.Context

class App : Application() {

    companion object {
        private lateinit var context: Context

        fun getContext(): Context = context
    }

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }
}

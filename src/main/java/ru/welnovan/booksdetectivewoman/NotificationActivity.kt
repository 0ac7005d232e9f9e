/*
 * Reads everything it needs from the launching intent. It first cancels the notification whose id
 * came as an extra. It then either hides the button or gives it the sent title and a click that
 * opens the link in any app that views it.
 */
package ru.welnovan.booksdetectivewoman

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.core.app.NotificationManagerCompat

/**
 * Screen that a push notification opens: cancels that notification and offers its one link.
 */
open class NotificationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        // A missing id falls back to 0, so cancel then targets the notification with id 0.
        NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notificationId", 0))

        val btn1 = findViewById<Button>(R.id.btn1)!!
        val btn1Url = intent.getStringExtra("btn1_url")
        // With no link, the title extra is ignored and no click listener is set.
        if (btn1Url == null) {
            btn1.visibility = View.GONE
            return
        }
        intent.getStringExtra("btn1_title")?.let { btn1.text = it }
        btn1.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(btn1Url)))
        }
    }
}

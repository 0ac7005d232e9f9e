/*
 * Adds an ImageView extension, exposed to Java as HelperKt, that loads an image with Picasso,
 * using the bundled no-poster drawable as placeholder and error image. Only when
 * Helper.isRussianLocale accepts the locale is the URL fetched; otherwise that drawable is shown
 * and url is ignored.
 */
@file:JvmName("HelperKt")

package ru.welnovan.booksdetectivewoman.utils

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Picasso

import ru.welnovan.booksdetectivewoman.R

fun ImageView.loadUrl(url: String, context: Context) {
    if (Helper.isRussianLocale(context)) {
        Picasso.with(context)
            .load(url)
            .error(resources.getDrawable(R.drawable.book_app_noposter))
            .placeholder(resources.getDrawable(R.drawable.book_app_noposter))
            .into(this)
    } else {
        Picasso.with(context)
            .load(R.drawable.book_app_noposter)
            .error(resources.getDrawable(R.drawable.book_app_noposter))
            .placeholder(resources.getDrawable(R.drawable.book_app_noposter))
            .into(this)
    }
}

/*
 * Defines nine distinct integer codes, 1 to 9, named for screens and one purchase; keeping them
 * distinct lets a caller tell which request a result answers.
 */
package ru.welnovan.booksdetectivewoman.utils

object Requests {
    // Activities
    const val MAIN_ACTIVITY_REQUEST = 8

    // Activities
    const val SETTINGS_ACTIVITY_REQUEST = 1
    const val BOOK_ACTIVITY_REQUEST = 2
    const val BOOKMARKS_ACTIVITY_REQUEST = 3
    const val LASTBOOKS_ACTIVITY_REQUEST = 4
    const val FAV_ACTIVITY_REQUEST = 5
    const val ARCHIVE_ACTIVITY_REQUEST = 6
    const val NEWS_ACTIVITY_REQUEST = 7

    const val BUY_ADFREE_PRODUCT_REQUEST = 9
}

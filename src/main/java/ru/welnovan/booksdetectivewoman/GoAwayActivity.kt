/*
 * Inherits every screen behavior from NotificationActivity, adding nothing of its own.
 */
package ru.welnovan.booksdetectivewoman

class GoAwayActivity : NotificationActivity()

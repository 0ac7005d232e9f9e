/*
 * Subclass of NotificationActivity with all its behavior inherited unchanged.
 */
package ru.welnovan.booksdetectivewoman

class NewsActivity : NotificationActivity()

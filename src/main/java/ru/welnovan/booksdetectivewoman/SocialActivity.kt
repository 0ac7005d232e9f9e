/*
 * Another NotificationActivity subclass, adding nothing to the inherited behavior.
 */
package ru.welnovan.booksdetectivewoman

class SocialActivity : NotificationActivity()

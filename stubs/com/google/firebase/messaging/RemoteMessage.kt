// Stand-in for the Firebase Cloud Messaging client: a push message and its data payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)

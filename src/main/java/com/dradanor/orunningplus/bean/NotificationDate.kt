package com.dradanor.orunningplus.bean

/** A notification of the phone, as it goes to the watch. */
class NotificationDate(var pkg: String?, var contentTitle: String?, var contentText: String?)

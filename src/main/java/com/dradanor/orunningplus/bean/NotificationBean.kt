package com.dradanor.orunningplus.bean

import io.realm.RealmObject

/** Whether the notifications of an app's package go to the watch. */
open class NotificationBean(var pkg: String? = null, var isOpen: Boolean? = null) : RealmObject() {
    /** The form Java callers use for the defaults; the mask and marker are not read. */
    constructor(pkg: String?, isOpen: Boolean?, mask: Int, marker: Any?) : this(pkg, isOpen)
}

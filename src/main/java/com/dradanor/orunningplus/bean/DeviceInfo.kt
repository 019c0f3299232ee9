package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The stored watch: one row, replaced on each save. */
open class DeviceInfo : RealmObject() {
    @PrimaryKey
    var id = 0
    var bleAddress = ""
    var deviceType: String? = null
}

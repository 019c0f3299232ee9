/*
 * Stores the watch in Realm. Every instance has id 0 unless it is set, so all instances share one
 * primary key.
 */
package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The stored watch: one row, replaced on each save. */
open class DeviceInfo : RealmObject() {
    @PrimaryKey
    var id = 0
    /**
     * bleAddress starts empty, never null; ConnectActivity reads an empty address as no stored
     * watch.
     */
    var bleAddress = ""
    var deviceType: String? = null
    var bleName: String? = null
    var dfuBleAddress = ""
    var dfuFilePath = ""
    var isDFU = false
    var braceletType: String? = null
    var platformCode: String? = null
    var version: String? = null
    var battery = 0
    var handDisConnect = false
}

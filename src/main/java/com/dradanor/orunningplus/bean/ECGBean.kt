package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** A stored ECG measurement. */
open class ECGBean(var macAddress: String? = null, var date: Date? = null, var hrv: Int = 0) : RealmObject()

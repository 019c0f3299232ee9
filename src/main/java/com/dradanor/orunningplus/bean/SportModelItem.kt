package com.dradanor.orunningplus.bean

/** A sport mode to choose: its number and name. */
class SportModelItem(val modelType: Int, val modelTypeStr: String)

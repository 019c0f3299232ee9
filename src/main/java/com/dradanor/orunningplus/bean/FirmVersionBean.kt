package com.dradanor.orunningplus.bean

/** A firmware version offered for the connected device, and the address of its file. */
class FirmVersionBean(var version: String = "", var url: String = "")

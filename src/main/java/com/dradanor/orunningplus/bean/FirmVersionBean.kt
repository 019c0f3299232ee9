package com.dradanor.orunningplus.bean

/** A firmware version offered for the connected device. */
class FirmVersionBean

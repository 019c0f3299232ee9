package app.connect.mvp

/** A row of a device's details that the user can pick. */
class DeviceDetailData(val title: String, val value: String?)

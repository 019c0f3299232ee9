package com.dradanor.orunningplus.bean

/**
 * A row of a settings list: icon and title, a switch when hasSwitch (showing isOpen and telling
 * onSwitch of a change), and the function a tap runs, if any.
 */
class SettingItem @JvmOverloads constructor(
    val icon: Int,
    val title: String,
    val hasSwitch: Boolean,
    val isOpen: Boolean,
    val onSwitch: ((Boolean) -> Unit)? = null,
    val function: (() -> Unit)? = null
)

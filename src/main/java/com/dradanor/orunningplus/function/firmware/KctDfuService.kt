package com.dradanor.orunningplus.function.firmware

import com.cqkct.fundo.dfu.DfuBaseService

/** The app's update service on the watch vendor's DFU host. */
class KctDfuService : DfuBaseService()

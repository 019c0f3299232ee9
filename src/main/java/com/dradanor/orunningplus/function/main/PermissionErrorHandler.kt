/*
 * Logs a failed permission request started from the main screen instead of letting the error
 * propagate.
 */
package com.dradanor.orunningplus.function.main

import app.core.main.util.AppLog

import io.reactivex.functions.Consumer

object PermissionErrorHandler : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        AppLog.info("首页请求权限失败")
    }
}

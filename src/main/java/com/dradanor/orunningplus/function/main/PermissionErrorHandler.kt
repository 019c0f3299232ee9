package com.dradanor.orunningplus.function.main

import app.core.main.util.AppLog

import t.a.n0.g_2

/**
 * Errors from the permission stream are only logged, and nothing is requested again.
 */
object PermissionErrorHandler : g_2<Throwable> {
    override fun accept(e: Throwable) {
        AppLog.info("首页请求权限失败")
    }
}

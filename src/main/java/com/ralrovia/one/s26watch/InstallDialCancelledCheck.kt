/*
 * Reads dialInstallCancelled on every call, so it sees a later cancel.
 */
package com.ralrovia.one.s26watch

/** 表盘安装的取消检查。 */
internal class InstallDialCancelledCheck(
    private val module: S26WatchModule,
) : () -> Boolean {
    override operator fun invoke(): Boolean = module.dialInstallCancelled
}

/*
 * A singleton that reads the companion's otaCancelled flag on each call.
 */
package com.ralrovia.one.s26watch

/** OTA 取消检查。 */
internal object StartOtaCancelledCheck : () -> Boolean {
    override operator fun invoke(): Boolean = S26WatchModule.otaCancelled
}

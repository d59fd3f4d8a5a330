/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu;

/**
 * The running upgrade, handed to onUpgradeStarted. Its callers use it as a type only.
 */
public interface FirmwareUpgradeController {
}

/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.exception;

/**
 * A failure of the firmware upload.
 */
public class McuMgrException extends Exception {

    public McuMgrException(String message) {
        super(message);
    }
}

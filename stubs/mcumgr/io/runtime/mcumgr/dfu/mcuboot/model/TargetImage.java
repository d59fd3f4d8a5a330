// Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
// members NordicOtaStrategy and ZipPackage call.
package io.runtime.mcumgr.dfu.mcuboot.model;

import io.runtime.mcumgr.exception.McuMgrException;

/**
 * One image and the image index and slot it goes to.
 */
public class TargetImage {

    public final int imageIndex;
    public final int slot;
    public final byte[] data;

    public TargetImage(int imageIndex, int slot, byte[] data) throws McuMgrException {
        this.imageIndex = imageIndex;
        this.slot = slot;
        this.data = data;
    }
}

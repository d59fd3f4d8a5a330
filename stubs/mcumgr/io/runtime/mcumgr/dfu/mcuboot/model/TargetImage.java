/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu.mcuboot.model;

/**
 * One image and the image index it goes to; with no device behind it, the slot is not kept.
 */
public class TargetImage {

    public final int imageIndex;
    public final byte[] data;

    public TargetImage(int imageIndex, int slot, byte[] data) {
        this.imageIndex = imageIndex;
        this.data = data;
    }
}

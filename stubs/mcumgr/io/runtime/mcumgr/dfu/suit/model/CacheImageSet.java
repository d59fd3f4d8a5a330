// Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
// members NordicOtaStrategy and ZipPackage call.
package io.runtime.mcumgr.dfu.suit.model;

import io.runtime.mcumgr.exception.McuMgrException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache images by the partition they go to.
 */
public class CacheImageSet {

    private final Map<Integer, byte[]> images = new LinkedHashMap<>();

    /**
     * An image with no bytes cannot be read and is refused.
     */
    public void add(int partition, byte[] data) throws McuMgrException {
        if (data == null || data.length == 0) {
            throw new McuMgrException("Cannot read cache image for partition " + partition);
        }
        images.put(partition, data);
    }
}

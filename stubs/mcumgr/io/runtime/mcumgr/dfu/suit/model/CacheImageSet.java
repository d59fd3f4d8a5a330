/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu.suit.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache images by the partition they go to.
 */
public class CacheImageSet {

    private final Map<Integer, byte[]> images = new LinkedHashMap<>();

    public void add(int partition, byte[] data) {
        images.put(partition, data);
    }
}

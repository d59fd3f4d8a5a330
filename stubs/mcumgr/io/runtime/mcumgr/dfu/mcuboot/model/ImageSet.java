/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu.mcuboot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of one upgrade, uploaded in the order they were added.
 */
public class ImageSet {

    private final List<TargetImage> images = new ArrayList<>();

    public ImageSet add(TargetImage image) {
        images.add(image);
        return this;
    }

    public List<TargetImage> getImages() {
        return images;
    }
}

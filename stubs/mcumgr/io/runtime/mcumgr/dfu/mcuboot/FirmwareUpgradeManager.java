/* Stands in for the mcumgr library (io.runtime.mcumgr), which no registry here serves: only the
   members NordicOtaStrategy and ZipPackage call. */
package io.runtime.mcumgr.dfu.mcuboot;

import android.os.Handler;
import android.os.Looper;

import io.runtime.mcumgr.ble.McuMgrBleTransport;
import io.runtime.mcumgr.dfu.FirmwareUpgradeCallback;
import io.runtime.mcumgr.dfu.FirmwareUpgradeController;
import io.runtime.mcumgr.dfu.mcuboot.model.ImageSet;
import io.runtime.mcumgr.dfu.mcuboot.model.TargetImage;
import io.runtime.mcumgr.exception.McuMgrException;

import java.util.List;

/**
 * Takes the images through UPLOAD, one step of {@link #UPLOAD_STEP} bytes per main-looper
 * message, reporting progress over the bytes of all images, then completion. No device is behind
 * it, so nothing is tested, reset or confirmed after the upload. An image with no bytes cannot be
 * read and fails the upgrade; cancel stops it before its next step.
 */
public class FirmwareUpgradeManager implements FirmwareUpgradeController {

    private static final int UPLOAD_STEP = 256;

    public enum State {
        NONE, UPLOAD
    }

    public enum Mode {
        TEST_AND_CONFIRM
    }

    public static class Settings {

        public static class Builder {

            public Settings build() {
                return new Settings();
            }
        }
    }

    private final FirmwareUpgradeCallback<State> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.NONE;
    private List<TargetImage> images;
    private int imageIndex;
    private int imageOffset;
    private int sent;
    private int total;

    private final Runnable uploadStep = new Runnable() {
        @Override
        public void run() {
            TargetImage image = images.get(imageIndex);
            if (image.data.length == 0) {
                state = State.NONE;
                callback.onUpgradeFailed(State.UPLOAD,
                        new McuMgrException("Cannot read image " + image.imageIndex));
                return;
            }
            int step = Math.min(UPLOAD_STEP, image.data.length - imageOffset);
            imageOffset += step;
            sent += step;
            callback.onUploadProgressChanged(sent, total, System.currentTimeMillis());
            if (imageOffset == image.data.length) {
                imageIndex++;
                imageOffset = 0;
            }
            if (imageIndex < images.size()) {
                handler.post(this);
            } else {
                state = State.NONE;
                callback.onUpgradeCompleted();
            }
        }
    };

    public FirmwareUpgradeManager(McuMgrBleTransport transport, FirmwareUpgradeCallback<State> callback) {
        this.callback = callback;
    }

    /**
     * With no device to test or confirm an image, the mode changes nothing here.
     */
    public void setMode(Mode mode) {
    }

    public void start(ImageSet imageSet, Settings settings) throws McuMgrException {
        List<TargetImage> list = imageSet.getImages();
        if (list.isEmpty()) {
            throw new McuMgrException("No image to upload");
        }
        images = list;
        imageIndex = 0;
        imageOffset = 0;
        sent = 0;
        total = 0;
        for (TargetImage image : list) {
            total += image.data.length;
        }
        callback.onUpgradeStarted(this);
        state = State.UPLOAD;
        callback.onStateChanged(State.NONE, State.UPLOAD);
        handler.post(uploadStep);
    }

    public void start(byte[] data, Settings settings) throws McuMgrException {
        start(new ImageSet().add(new TargetImage(0, 0, data)), settings);
    }

    public void cancel() {
        if (state == State.NONE) {
            return;
        }
        handler.removeCallbacks(uploadStep);
        state = State.NONE;
        callback.onUpgradeCanceled(State.UPLOAD);
    }
}

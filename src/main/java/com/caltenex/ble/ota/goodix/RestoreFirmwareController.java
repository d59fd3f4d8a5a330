/*
 * Singleton front for firmware restore: setListener and start pass straight to the single
 * RestoreFirmwareControllerImpl built in the private constructor. It also holds a device change
 * listener, which it only stores and returns.
 */
package com.caltenex.ble.ota.goodix;

/**
 * 固件恢复控制器.
 *
 */

public class RestoreFirmwareController {

    private RestoreFirmwareControllerImpl controller;

    /**
     * 获取单例
     * @return 返回单例
     */
    public static RestoreFirmwareController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 设置恢复固件开始及升级状态监听器
     * @param listener 监听器
     */
    public void setListener(RestoreFirmwareChangeListener listener) {
        controller.setListener(listener);
    }


    public void start(String path) {
        controller.start(path);
    }

    private RestoreFirmwareController() {
        controller = new RestoreFirmwareControllerImpl();
    }

    private static class Holder {
        /**
         * Created on first use of Holder, which only getInstance triggers.
         */
        private static RestoreFirmwareController INSTANCE = new RestoreFirmwareController();
    }


    public RestoreDeviceChangeListener getRestoreDeviceChangeListener() {
        return restoreDeviceChangeListener;
    }

    public void setRestoreDeviceChangeListener(RestoreDeviceChangeListener restoreDeviceChangeListener) {
        this.restoreDeviceChangeListener = restoreDeviceChangeListener;
    }

    private RestoreDeviceChangeListener restoreDeviceChangeListener;

}

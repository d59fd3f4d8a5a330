package com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.type.CRPDisplayFeature;

import java.util.List;

/**
 * Receives the display settings: auto-lock, brightness, and the supported and shown
 * watch-face features.
 */
public interface CRPDisplayListener {

    void onAutoLock(byte status);

    void onBrightness(byte brightness);

    void onSupportDisplayFeature(List<CRPDisplayFeature> displayFeatureList);

    void onDisplayFeature(List<CRPDisplayFeature> displayFeatureList);
}

package com.caltenex.listener;

/**
 * Told the packet length the watch acknowledges during a firmware transfer.
 */
public interface PackageLengthListener {

    void onPackageLength(int length);
}

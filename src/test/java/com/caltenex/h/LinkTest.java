/*
 * Tests the connection layer through WatchScript and WatchJobs: connection state reports, RSSI,
 * scanning, battery and the transport rules under the commands. Most tests play a whole job and
 * then inspect the returned watch for what printed lines cannot show, such as written frames or
 * piece sizes. Two tests drive WatchScript line by line, because they must change the simulated
 * scanner or the watch's acknowledging between steps.
 */
package com.caltenex.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;

import com.caltenex.examples.SimulatedWatch;
import com.caltenex.examples.WatchScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The link through the library's entry: connection and its state, RSSI, scan, battery, and the
 * rules of the transport under them (the V1 handshake, MTU pieces, one operation in flight, the
 * queue cleared on disconnect and empty on a new connection).
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void connectReportsEachStateChange() throws Exception {
        // The job starts with its own "watch" line, so play neither creates nor connects a watch
        // and the test controls connecting itself; "call connect" after the watch's disconnect
        // reconnects and returns true.
        SimulatedWatch watch = WatchJobs.play("""
                watch C0:FF:EE:00:00:01 Watch-01 2
                connect
                = CRPBleConnectionStateListener.onConnectionStateChange [2]
                disconnect
                = CRPBleConnectionStateListener.onConnectionStateChange [0]
                call connect
                = connect -> true
                = CRPBleConnectionStateListener.onConnectionStateChange [2]
                """);
        // Connecting, disconnecting and reconnecting must write no frame at all.
        assertEquals(Arrays.asList(), watch.getWrittenFrames());
    }

    @Test
    public void readsRssi() throws Exception {
        WatchJobs.play("""
                call setDeviceRssiListener
                call readDeviceRssi
                = CRPDeviceRssiListener.onDeviceRssi [-60]
                """);
    }

    @Test
    public void scanFindsTheWatchUntilItsTimeout() throws Exception {
        // The watch is found while scanning, but onScanComplete is only expected after waiting the
        // full 5000 given to the scan.
        WatchJobs.play("""
                watch C0:FF:EE:00:00:01 Watch-01 2
                scan 5000
                = ScanListener.onScanning [{"device":"C0:FF:EE:00:00:01","rssi":-60,"scanRecord":"090957617463682d3031"}]
                wait 5000
                = ScanListener.onScanComplete []
                connect
                """);
    }

    @Test
    public void aScanResultWithoutItsRecordIsReported() throws Exception {
        List<String> out = new ArrayList<>();
        // WatchScript is driven directly here because the extra scan result must be added to the
        // shadow scanner after the watch exists and before the scan starts.
        WatchScript script = new WatchScript(out::add);
        script.run("watch C0:FF:EE:00:00:01 Watch-01 2");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A result whose ScanRecord is null: the expected line has no "scanRecord" key at all
        // rather than an empty one.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:02"), null, -70, 0));
        script.run("scan 5000");
        // contains is used because the scan also reports the simulated watch itself.
        assertTrue(out.contains("ScanListener.onScanning [{\"device\":\"C0:FF:EE:00:00:02\",\"rssi\":-70}]"));
    }

    @Test
    public void batteryIsReadNotifiedAndQueried() throws Exception {
        // The battery level is taken from a read of the 2a19 characteristic and later from its
        // notification without any call, while the real-time battery state comes through a command
        // frame instead.
        WatchJobs.play("""
                call setBatteryListener
                read 2a19 55
                call queryBattery
                = CRPBatteryListener.onBatteryLevel [85]
                send 2a19:54
                = CRPBatteryListener.onBatteryLevel [84]
                call queryRealTimeBattery
                > 0306 < 030601100e
                = CRPBatteryListener.onBatteryState [1,3600]
                """);
    }

    @Test
    public void v1WatchTakesTwentyBytePiecesWithoutMtuRequest() throws Exception {
        // A V1 watch gets no MTU request, so each frame is written in pieces of at most 20 bytes.
        SimulatedWatch watch = WatchJobs.play("""
                watch C0:FF:EE:00:00:01 Watch-01 1
                connect
                = CRPBleConnectionStateListener.onConnectionStateChange [2]
                call setGomoreListener
                call sendGomoreKey ["abcdefghijklmnopqrstuvwxyz"]
                > 07036162636465666768696a6b6c6d6e6f707172737475767778797a < 070301
                = CRPGomoreListener.onWriteKeyResult [true]
                call queryFirmwareVersion
                > 0303 < 0303312e322e332d616263646566676869
                = CRPFirmwareVersionCallback.onVersion ["1.2.3-abcdefghi"]
                """);
        // frame() adds 4 header bytes to the body: the key frame is 2 + 26 + 4 = 32 bytes, written
        // as 20 and 12, and the version query is 2 + 4 = 6 bytes, written in one piece.
        assertEquals(Arrays.asList(20, 12, 6), watch.getPieceSizes());
    }

    @Test
    public void oneOperationInFlightAndTheQueueClearedOnDisconnect() throws Exception {
        List<String> out = new ArrayList<>();
        WatchScript script = new WatchScript(out::add);
        script.run("watch C0:FF:EE:00:00:01 Watch-01 2");
        script.run("connect");
        // With acknowledging off, the first write stays in flight, so the next query has to wait
        // in the queue.
        script.getWatch().setAcknowledging(false);
        script.run("call queryFirmwareVersion");
        script.run("call queryFirmwareHash");
        // frame("0303") is "fdda1006" + "0303", the length byte being 4 / 2 + 4 = 6; the hash
        // query is not written while the version query is in flight.
        assertEquals(Arrays.asList(WatchJobs.frame("0303")), script.getWatch().getWrittenFrames());

        // The disconnect must drop the queued hash query, so it is never written after the
        // reconnect.
        script.run("disconnect");
        script.getWatch().setAcknowledging(true);
        script.run("call connect");
        script.run("call queryDeviceSN");
        // out is compared as a whole, so an extra write of the hash query after reconnecting would
        // fail the test; the first write on the new connection is the serial-number query.
        assertEquals(Arrays.asList("CRPBleConnectionStateListener.onConnectionStateChange [2]",
                "write " + WatchJobs.frame("0303"),
                "CRPBleConnectionStateListener.onConnectionStateChange [0]",
                "connect -> true",
                "CRPBleConnectionStateListener.onConnectionStateChange [2]",
                "write " + WatchJobs.frame("050d")), out);
    }

    @Test
    public void aWriteThatFailsLeavesNothingForTheNextConnection() throws Exception {
        // After close the hash query has nowhere to go; after reconnecting, the version query must
        // still be written and its reply must still reach its callback.
        WatchJobs.play("""
                call close
                = CRPBleConnectionStateListener.onConnectionStateChange [0]
                call queryFirmwareHash
                call connect
                = CRPBleConnectionStateListener.onConnectionStateChange [2]
                call queryFirmwareVersion
                > 0303 < 0303312e322e33
                = CRPFirmwareVersionCallback.onVersion ["1.2.3"]
                """);
    }
}

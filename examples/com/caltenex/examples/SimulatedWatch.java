package com.caltenex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.caltenex.history.ProtocolVersionParser;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A watch for the library's example and tests, built on Robolectric's Bluetooth shadows. It offers
 * one GATT service whose characteristics carry the UUID fragments the library looks for (test
 * data: 0000fdd1-... and so on), plus a command characteristic that takes writes and notifies.
 * It joins each written frame from its pieces, reports it, and answers a frame it has a reply for
 * with the reply's notifications, cut to the MTU. Every callback reaches the library on the main
 * looper, as a radio would deliver it later.
 */
public class SimulatedWatch {

    private static final String BASE_UUID = "-0000-1000-8000-00805f9b34fb";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = uuid("2902");
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;

    private final String address;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service =
            new BluetoothGattService(uuid("fdd0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Map<String, BluetoothGattCharacteristic> characteristics = new LinkedHashMap<>();
    private final BluetoothGattCharacteristic command;
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private final Map<String, List<String>> replies = new HashMap<>();
    private final List<String> writtenFrames = new ArrayList<>();
    private final List<Integer> pieceSizes = new ArrayList<>();
    private final Consumer<String> log;

    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private int mtu = 23;
    private ByteArrayOutputStream frame;
    private int frameLength;
    private boolean acknowledging = true;

    /**
     * @param protocolVersion 1, 2 or 3: the watch's 2a29 value is the name the library's
     *                        ProtocolVersionParser gives that version
     * @param log             receives "write <hex>" for each frame written to the watch
     */
    public SimulatedWatch(Application application, String address, String name, int protocolVersion,
                          Consumer<String> log) {
        this.address = address;
        this.log = log;
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = application.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGattConnection);

        command = addCharacteristic("fdd2", BluetoothGattCharacteristic.PROPERTY_WRITE | NOTIFY);
        addCharacteristic("fdd1", READ | NOTIFY);
        addCharacteristic("fdd6", NOTIFY);
        addCharacteristic("2a37", NOTIFY);
        addCharacteristic("2a19", READ | NOTIFY);
        addCharacteristic("2a29", READ);
        setValue("2a29", protocolName(protocolVersion).getBytes());
        setValue("fdd1", new byte[9]);
        setValue("2a19", new byte[]{100});

        byte[] nameBytes = name.getBytes();
        byte[] advertising = new byte[nameBytes.length + 2];
        advertising[0] = (byte) (nameBytes.length + 1);
        advertising[1] = 0x09;
        System.arraycopy(nameBytes, 0, advertising, 2, nameBytes.length);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertising), -60, 0));
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + BASE_UUID);
    }

    private static String protocolName(int version) {
        try {
            Field field = ProtocolVersionParser.class.getDeclaredField("V" + version + "_NAME");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no protocol version " + version, e);
        }
    }

    private BluetoothGattCharacteristic addCharacteristic(String shortUuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid),
                properties, BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        characteristics.put(shortUuid, characteristic);
        return characteristic;
    }

    public String getAddress() {
        return address;
    }

    /** The value a read of this characteristic (fdd1, 2a19, 2a29) gets. */
    public void setValue(String shortUuid, byte[] value) {
        characteristics.get(shortUuid).setValue(value);
    }

    /**
     * When the frame {@code frameHex} is written, the watch sends each reply: hex for the command
     * characteristic, or "fdd1:hex" for another one.
     */
    public void reply(String frameHex, List<String> frameReplies) {
        replies.put(frameHex.toLowerCase(), new ArrayList<>(frameReplies));
    }

    public List<String> getWrittenFrames() {
        return writtenFrames;
    }

    /** The size of each piece written to the command characteristic. */
    public List<Integer> getPieceSizes() {
        return pieceSizes;
    }

    /** A watch that stops acknowledging takes each write and never answers it. */
    public void setAcknowledging(boolean acknowledging) {
        this.acknowledging = acknowledging;
    }

    /**
     * Sends a notification ("hex" on the command characteristic or "fdd1:hex"), in pieces of the
     * MTU. Nothing is sent on a characteristic whose notifications the app has not switched on.
     */
    public void send(String reply) {
        int colon = reply.indexOf(':');
        BluetoothGattCharacteristic characteristic =
                colon < 0 ? command : characteristics.get(reply.substring(0, colon));
        byte[] value = hex(reply.substring(colon + 1));
        if (!notifying.contains(characteristic)) {
            return;
        }
        int size = mtu - 3;
        for (int start = 0; start < value.length; start += size) {
            byte[] piece = Arrays.copyOfRange(value, start, Math.min(value.length, start + size));
            handler.post(() -> {
                characteristic.setValue(piece);
                appCallback.onCharacteristicChanged(gatt, characteristic);
            });
        }
    }

    /** The watch drops the link. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(address);
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(radio);
        shadowGatt.setRssi(-60);
        shadowGatt.addDiscoverableService(service);
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        handler.post(() -> shadowGatt.notifyConnection(address));
    }

    private void onWritten(byte[] piece) {
        if (frame == null) {
            frame = new ByteArrayOutputStream();
            frameLength = piece.length >= 4 && piece[0] == (byte) 0xFD && piece[1] == (byte) 0xDA
                    ? ((piece[2] & 1) << 8) | (piece[3] & 0xFF) : piece.length;
        }
        frame.write(piece, 0, piece.length);
        if (frame.size() < frameLength) {
            return;
        }
        String frameHex = hex(frame.toByteArray());
        frame = null;
        writtenFrames.add(frameHex);
        log.accept("write " + frameHex);
        List<String> frameReplies = replies.get(frameHex);
        if (frameReplies != null) {
            for (String reply : frameReplies) {
                send(reply);
            }
        }
    }

    // The shadow calls back at once; the watch hands each call to the library later.
    private final BluetoothGattCallback radio = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Over a dropped link a write does not start.
            shadowOf(g).setWriteCharacteristicResult(newState == BluetoothProfile.STATE_CONNECTED
                    ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED);
            handler.post(() -> appCallback.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> appCallback.onServicesDiscovered(g, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            mtu = newMtu;
            handler.post(() -> appCallback.onMtuChanged(g, newMtu, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(descriptor.getCharacteristic());
            }
            handler.post(() -> appCallback.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> appCallback.onCharacteristicRead(g, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] piece = characteristic.getValue().clone();
            pieceSizes.add(piece.length);
            if (acknowledging) {
                handler.post(() -> appCallback.onCharacteristicWrite(g, characteristic, status));
            }
            onWritten(piece);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            handler.post(() -> appCallback.onReadRemoteRssi(g, rssi, status));
        }
    };

    public static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

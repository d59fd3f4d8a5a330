/*
 * Drives firmware updates through a connection to a SimulatedWatch whose written lines go to
 * takeImage, which acts as the receiving side of the default platform's transfer: it gathers image
 * bytes into received and answers with chunk requests. Listeners and callbacks are recorder
 * proxies that log each call with its arguments to calls, and the tests compare that log. After
 * each step the main looper is idled so queued work runs; the picker tests also start a local HTTP
 * server and poll with waitFor. firstChunk and lostFrom steer takeImage per test.
 */
package com.caltenex.ota;

import static com.caltenex.examples.SimulatedWatch.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
import com.caltenex.ble.conn.callback.CRPNewFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.type.CRPFirmwareCheckType;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.ble.ota.goodix.RestoreFirmwareChangeListener;
import com.caltenex.ble.ota.goodix.RestoreFirmwareController;
import com.caltenex.command.PacketBuilder;
import com.caltenex.command.SettingCommands;
import com.caltenex.examples.SimulatedWatch;
import com.caltenex.firmware.OtaFilePicker;
import com.caltenex.h.BleConnectionManage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    private static final String MAC = "C0:11:22:33:44:55";

    /**
     * Synchronized, as waitFor reads it between sleeps while picker work may not run on the main
     * looper.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * The image bytes takeImage has gathered; it is reset on each start frame and cut back when an
     * acknowledgement is faked as short.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private Application app;
    private SimulatedWatch watch;
    private CRPBleConnection connection;
    private HttpServer server;
    /**
     * Read from bytes 6 to 9 of the start frame, big-endian as ByteBuffer defaults.
     */
    private int imageSize;
    // What the watch asks for after the start frame; -1: it says nothing more.
    private int firstChunk;
    // Once the image is in, the watch says it holds only this many bytes of the chunk; -1: never.
    private int lostFrom = -1;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // The watch uses version 2 and passes each line it prints to takeImage.
        watch = new SimulatedWatch(app, MAC, "watch", 2, this::takeImage);
        connection = BleConnectionManage.connect(app, MAC);
        // Idling lets the connection complete before a test starts.
        idle();
    }

    @After
    public void stopServer() {
        // The property is process-wide, so it is cleared for the tests that don't serve firmware.
        System.clearProperty(OtaFilePicker.LOCATION_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void startOtaSendsTheFileInChunksAndCompletes() throws IOException {
        byte[] image = bytes(5000);

        connection.startOta(CRPOtaMcu.PLATFORM_DEFAULT, file("fw.bin", image), recorder(CRPOtaListener.class));
        idle();

        assertArrayEquals(image, received.toByteArray());
        // With 5000 bytes the first 4096 make takeImage ask for chunk 1 and the last 904 complete
        // the image; 4096 / 5000 is 81.92%, reported as 81.
        assertEquals(Arrays.asList("onProgressStarting", "onProgressChanged[0, 1.0]",
                "onProgressChanged[81, 1.0]", "onProgressChanged[100, 1.0]", "onCompleted"), calls);
    }

    @Test
    public void aWatchThatStopsAnsweringFailsWithError23() throws IOException {
        // With -1 the start frame gets no answer, so the transfer stalls after onProgressStarting.
        firstChunk = -1;
        connection.startOta(CRPOtaMcu.PLATFORM_DEFAULT, file("fw.bin", bytes(500)), recorder(CRPOtaListener.class));
        idle();
        assertEquals(Collections.singletonList("onProgressStarting"), calls);

        // Advancing the looper clock by 10 seconds lets a pending timeout fire, which reports
        // error 23.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals("onError[23, Firmware upgrade failed]", last());
    }

    @Test
    public void aChunkBeyondTheImageFailsTheTransfer() throws IOException {
        // Chunk 1 starts at byte 4096, beyond a 500-byte image.
        firstChunk = 1;
        connection.startOta(CRPOtaMcu.PLATFORM_DEFAULT, file("fw.bin", bytes(500)), recorder(CRPOtaListener.class));
        idle();

        assertEquals("onError[23, Firmware upgrade failed]", last());
    }

    @Test
    public void aShortAckSendsTheChunkAgainFromThere() throws IOException {
        byte[] image = bytes(600);
        // Once all 600 bytes are in, the watch claims only 300; the library sends from there, and
        // 300 / 600 shows as progress 50.
        lostFrom = 300;

        connection.startOta(CRPOtaMcu.PLATFORM_DEFAULT, file("fw.bin", image), recorder(CRPOtaListener.class));
        idle();

        assertArrayEquals(image, received.toByteArray());
        assertTrue(calls.contains("onProgressChanged[50, 1.0]"));
        assertEquals("onCompleted", last());
    }

    @Test
    public void goodixEntersTheBootloaderThenFlashesTheOtherBank() throws IOException {
        byte[] bankB = bytes(700);
        File zip = zip("goodix.zip", "fw_gr-A.bin", bytes(400), "fw_gr-B.bin", bankB);
        String bootloaderQuery = hex(SettingCommands.buildQueryBootLoaderState());
        // With this first reply startOta enters the bootloader and stops there, as the next two
        // lines check.
        watch.reply(bootloaderQuery, Collections.singletonList(frame(4, 4, 0, 0)));

        connection.startOta(CRPOtaMcu.PLATFORM_GOODIX, zip, recorder(CRPOtaListener.class));
        idle();
        assertEquals(Collections.singletonList("onBootloadStarting"), calls);
        assertTrue(watch.getWrittenFrames().contains(hex(SettingCommands.buildEnterBootLoader())));

        // Restarted in its bootloader, the watch reports bank A as the running one.
        watch.reply(bootloaderQuery, Collections.singletonList(frame(4, 0, 1, 0)));
        // After the restart, resume asks again and flashes bank B, as bank A is now running.
        OtaController.getInstance().resume();
        idle();

        assertArrayEquals(bankB, received.toByteArray());
        assertEquals("onCompleted", last());
    }

    @Test
    public void restoreFlashesTheImageOfAWatchInItsBootloader() throws IOException {
        byte[] image = bytes(300);
        // The same reply that queryBootLoaderState reports as true, so restore starts flashing at
        // once.
        watch.reply(hex(SettingCommands.buildQueryBootLoaderState()), Collections.singletonList(frame(4, 4, 0, 1)));

        RestoreFirmwareController controller = RestoreFirmwareController.getInstance();
        controller.setListener(recorder(RestoreFirmwareChangeListener.class));
        controller.start(file("restore.bin", image).getPath());
        idle();

        assertArrayEquals(image, received.toByteArray());
        assertEquals(Arrays.asList("onRestoreStart", "onRestoreProgress[0]", "onRestoreProgress[100]",
                "onRestoreEnd[true]"), calls);
    }

    @Test
    public void nordicUploadsTheImagesOfAZipAndASingleImage() throws IOException {
        // Two mcuboot images, the second with image_index 1.
        String manifest = "{\"format_version\":0,\"files\":[{\"file\":\"app.bin\",\"type\":\"mcuboot\"},"
                + "{\"file\":\"net.bin\",\"type\":\"mcuboot\",\"image_index\":1}]}";
        File zip = zip("nordic.zip", "manifest.json", manifest.getBytes(StandardCharsets.UTF_8),
                "app.bin", bytes(300), "net.bin", bytes(300));

        connection.startOta(CRPOtaMcu.PLATFORM_NORDIC, zip, recorder(CRPOtaListener.class));
        idle();
        assertEquals(Arrays.asList("onProgressStarting", "onProgressChanged[42, 0.0]",
                "onProgressChanged[50, 0.0]", "onProgressChanged[92, 0.0]", "onProgressChanged[100, 0.0]",
                "onCompleted"), calls);

        calls.clear();
        // A lone .bin without a manifest is uploaded as a single image.
        connection.startOta(CRPOtaMcu.PLATFORM_NORDIC, file("app.bin", bytes(200)), recorder(CRPOtaListener.class));
        idle();
        assertEquals(Arrays.asList("onProgressStarting", "onProgressChanged[100, 0.0]", "onCompleted"), calls);
    }

    @Test
    public void nordicFailsOnAnImageItCannotRead() throws IOException {
        String manifest = "{\"files\":[{\"file\":\"app.bin\",\"type\":\"mcuboot\"}]}";
        File zip = zip("nordic.zip", "manifest.json", manifest.getBytes(StandardCharsets.UTF_8),
                "app.bin", new byte[0]);

        connection.startOta(CRPOtaMcu.PLATFORM_NORDIC, zip, recorder(CRPOtaListener.class));
        idle();

        assertEquals("onError[23, McuMgrException @ UPLOAD: Cannot read image 0]", last());
    }

    @Test
    public void abortOtaStopsTheUpload() throws IOException {
        connection.startOta(CRPOtaMcu.PLATFORM_NORDIC, file("app.bin", bytes(1000)), recorder(CRPOtaListener.class));
        // abortOta comes before any idle, so the upload never reports progress.
        connection.abortOta();
        idle();

        assertEquals(Arrays.asList("onProgressStarting", "onAborted"), calls);
    }

    @Test
    public void startOtaWithoutAFileTakesTheNewestFromThePicker() throws Exception {
        byte[] newest = bytes(400);
        serveFirmware(newest);

        // waitFor is needed, as the result depends on fetching from the HTTP server and one idle
        // may come too early.
        connection.startOta(CRPOtaMcu.PLATFORM_DEFAULT, recorder(CRPOtaListener.class));
        waitFor("onCompleted");

        assertArrayEquals(newest, received.toByteArray());
    }

    @Test
    public void checkFirmwareVersionTellsANewerVersionFromTheSame() throws Exception {
        serveFirmware(bytes(10));
        CRPNewFirmwareVersionCallback callback = recorder(CRPNewFirmwareVersionCallback.class);

        connection.checkFirmwareVersion(callback, "1.9.9", CRPFirmwareCheckType.NORMAL);
        // 1.10.0 counts as newer than 1.9.9, so versions are compared by their numeric parts; a
        // text comparison would rank 1.9.9 higher.
        waitFor("onNewFirmwareVersion[1.10.0]");
        connection.checkFirmwareVersion(callback, "1.10.0", CRPFirmwareCheckType.NORMAL);
        waitFor("onLatestVersion");
    }

    @Test
    public void queryOtaStateReportsTheWatchsBank() {
        // Bytes 1 and 1 after the zero are reported as UPGRADING and GR_B.
        watch.reply(hex(SettingCommands.buildQueryOtaState()), Collections.singletonList(frame(4, 0, 1, 1)));

        connection.queryOtaState(recorder(CRPOtaStateCallback.class));
        idle();

        assertEquals(Collections.singletonList("onDfuState[UPGRADING, GR_B]"), calls);
    }

    @Test
    public void queryBootLoaderStateReportsTheBootloader() {
        watch.reply(hex(SettingCommands.buildQueryBootLoaderState()), Collections.singletonList(frame(4, 4, 0, 1)));

        connection.queryBootLoaderState(recorder(CRPBootLoaderCallback.class));
        idle();

        assertEquals(Collections.singletonList("onBootLoaderState[true]"), calls);
    }

    // Plays a watch taking an image: the first chunk after the start frame, the next chunk once a
    // chunk's 4 KiB are in, and 0xFFFF once the whole image is.
    private void takeImage(String line) {
        // Lines arrive as "write " followed by the frame in hex.
        byte[] frame = hex(line.substring("write ".length()));
        // Bytes 0 to 3 are header and length, byte 4 the category passed to frame() as type and
        // byte 5 its feature; only category 4 is answered.
        if (frame[4] != 4) {
            return;
        }
        // Feature 1 is the start frame; with firstChunk -1 it stays unanswered.
        if (frame[5] == 1 && firstChunk >= 0) {
            imageSize = ByteBuffer.wrap(frame, 6, 4).getInt();
            received.reset();
            // The chunk asked for goes in the second payload byte.
            watch.send(frame(4, 1, 0, firstChunk));
        } else if (frame[5] == 2) {
            // Data starts at byte 10, after the six bytes up to the feature and four more.
            received.write(frame, 10, frame.length - 10);
            int size = received.size();
            // The image end is checked before the 4096 boundary, so an image of exactly 8192 bytes
            // gets 0xFFFF instead of a request for chunk 2.
            if (size == imageSize && lostFrom >= 0) {
                byte[] kept = Arrays.copyOf(received.toByteArray(), lostFrom);
                received.reset();
                received.write(kept, 0, kept.length);
                // Feature 3 carries the kept byte count, low byte first: 300 becomes 0x2C, 0x01.
                watch.send(frame(4, 3, lostFrom & 0xFF, lostFrom >> 8));
                // Cleared, so the resent bytes finish the image normally.
                lostFrom = -1;
            } else if (size == imageSize) {
                watch.send(frame(4, 1, 0xFF, 0xFF));
            } else if (size % 4096 == 0) {
                // At each 4 KiB boundary short of the end the next chunk is asked for, e.g. chunk
                // 1 after 4096 bytes.
                watch.send(frame(4, 1, 0, size / 4096));
            }
        }
    }

    // Serves 1.2.3.bin and 1.10.0.bin (the newest, with these bytes) at the picker's location.
    private void serveFirmware(byte[] newest) throws IOException {
        // Port 0 lets the system pick a free port, read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other path under /fw/ gets the listing of both names.
            byte[] body = path.endsWith("1.10.0.bin") ? newest
                    : path.endsWith("1.2.3.bin") ? bytes(10)
                    : "1.2.3.bin\n1.10.0.bin\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        System.setProperty(OtaFilePicker.LOCATION_PROPERTY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/fw/");
    }

    private void waitFor(String call) throws InterruptedException {
        // At most 500 turns of 10 ms, about five seconds, idling the main looper each turn so
        // posted callbacks run.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(calls + " lacks " + call, calls.contains(call));
    }

    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The handler returns null, so only interfaces whose methods return void or a reference
        // type fit.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // args is null for methods without parameters, which are logged by name alone.
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    private String last() {
        // Throws when nothing was recorded.
        return calls.get(calls.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so equal sizes give equal bytes; both bytes(10) calls in
        // serveFirmware return the same content.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private File file(String name, byte[] content) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(content);
        }
        return file;
    }

    // Entries as name, bytes, name, bytes ...
    private File zip(String name, Object... entries) throws IOException {
        File file = new File(app.getFilesDir(), name);
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                output.putNextEntry(new ZipEntry((String) entries[i]));
                output.write((byte[]) entries[i + 1]);
            }
        }
        return file;
    }

    private static String frame(int type, int feature, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // Casting keeps the low 8 bits, so 0xFF becomes byte -1.
            bytes[i] = (byte) payload[i];
        }
        return hex(PacketBuilder.buildFrameWithPayload(type, feature, bytes));
    }
}

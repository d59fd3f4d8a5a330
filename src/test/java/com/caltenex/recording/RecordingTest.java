/*
 * Drives the recording commands of a CRPBleConnection against a SimulatedWatch under Robolectric
 * and checks what reaches the listeners. Each test either registers canned replies with
 * watch.reply for the frames the connection will write, or lets playWatch answer the download
 * protocol frame by frame. Listener callbacks are logged as "method[args]" strings by a dynamic
 * proxy. Work posted to the main looper runs only in idle(), so each test calls it before
 * asserting. The fields corrupt, hold and requested are shared between a test and playWatch to
 * steer and observe a download, and start fresh with each test instance.
 */
package com.caltenex.recording;

import static com.caltenex.examples.SimulatedWatch.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.bean.CRPRecordingStateInfo;
import com.caltenex.ble.conn.listener.CRPRecordingListener;
import com.caltenex.ble.conn.listener.CRPRecordingTransListener;
import com.caltenex.command.PacketBuilder;
import com.caltenex.examples.SimulatedWatch;
import com.caltenex.h.BleConnectionManage;
import com.caltenex.transfer.Crc16Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private static final String MAC = "C0:11:22:33:44:66";
    private static final String FILE = "REC_0001.opus";

    /**
     * Callback log filled by the recorder proxies, in the order the callbacks run.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    /**
     * Chunk lengths the watch was asked for, in order; playWatch appends one per data request it
     * serves.
     */
    private final List<Integer> requested = new ArrayList<>();
    // The recording the watch holds.
    private final byte[] audio = bytes(5000);
    private Application app;
    private SimulatedWatch watch;
    private CRPBleConnection connection;
    // The watch flips a byte of what it sends; it answers no data request.
    private boolean corrupt;
    private boolean hold;

    @Before
    public void connect() {
        app = RuntimeEnvironment.getApplication();
        // playWatch is handed lines seen by the simulated watch and strips a "write " prefix
        // before decoding the hex frame.
        watch = new SimulatedWatch(app, MAC, "watch", 2, this::playWatch);
        connection = BleConnectionManage.connect(app, MAC);
        // Lets the connection settle on the main looper before the listener is attached.
        idle();
        connection.setRecordingListener(recorder(CRPRecordingListener.class, calls));
    }

    @Test
    public void recordingControlReportsStateDurationAndFileSize() {
        // A control frame carries one action byte (1 start, 2 pause, 0 stop), and 0A/00 with no
        // payload is the state query; each reply is a 9-byte state, so state(2, 65, 8000) is read
        // as PAUSED with duration 65.
        watch.reply(frame(10, 1, 1), Collections.singletonList(frame(10, 0, state(1, 0, 0))));
        watch.reply(frame(10, 1, 2), Collections.singletonList(frame(10, 0, state(2, 65, 8000))));
        watch.reply(frame(10, 1, 0), Collections.singletonList(frame(10, 0, state(0, 70, 8600))));
        watch.reply(frame(10, 0), Collections.singletonList(frame(10, 0, state(0, 70, 8600))));
        List<String> states = new ArrayList<>();
        // Swaps the recorder for a proxy that formats each state object itself.
        connection.setRecordingListener((CRPRecordingListener) Proxy.newProxyInstance(
                CRPRecordingListener.class.getClassLoader(), new Class<?>[]{CRPRecordingListener.class},
                (proxy, method, args) -> {
                    CRPRecordingStateInfo info = (CRPRecordingStateInfo) args[0];
                    // The file size comes in the start timestamp.
                    states.add(info.getState() + " " + info.getDuration() + " " + info.getStartTimestamp());
                    return null;
                }));

        connection.startRecording();
        connection.pauseRecording();
        connection.stopRecording();
        connection.queryRecordingState();
        idle();

        assertEquals(Arrays.asList("RECORDING 0 0", "PAUSED 65 8000", "IDLE 70 8600", "IDLE 70 8600"), states);
    }

    @Test
    public void configIsSetAndReadBackAndStorageInfoArrives() {
        // The storage reply is 17 bytes: four code bytes, three little-endian ints and a final
        // byte. As asserted below, the codes {1, 0, 1, 1} read as 16 kHz, 16 kbps, Opus and mono,
        // and 15 is the file name length.
        watch.reply(frame(10, 2), Collections.singletonList(frame(10, 2, ByteBuffer.allocate(17)
                .order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{1, 0, 1, 1}).putInt(3).putInt(4096)
                .putInt(1024).put((byte) 15).array())));

        // 286 minutes goes out little-endian as 0x011E, so the written payload is {1, 30, 1}.
        // playWatch echoes those bytes as the 0A/09 reply, which is read back as
        // durationMinutes=286.
        connection.setRecordingConfig(true, 286);
        connection.queryRecordingConfig();
        connection.queryRecordingStorageInfo();
        idle();

        assertTrue(watch.getWrittenFrames().contains(frame(10, 10, 1, 30, 1)));
        assertEquals(Arrays.asList(
                "onRecordingLimitChanged[CRPRecordingConfigInfo{enable=true, durationMinutes=286}]",
                "onRecordingStorageInfo[CRPRecordingStorageInfo{sampleRate=RATE_16K, bitrate=BITRATE_16K, "
                        + "format=OPUS, channels=MONO, fileCount=3, totalSpace=4096, usedSpace=1024, "
                        + "filenameLength=15}]"), calls);
    }

    @Test
    public void theStreamIsSwitchedOnAndItsBytesArrive() {
        // Enabling answers with the 0A/07 state and then a 0A/08 frame whose payload {5, 6, 7} is
        // delivered as stream bytes; 0A/06 is the state query.
        watch.reply(frame(10, 7, 1), Arrays.asList(frame(10, 7, 1), frame(10, 8, 5, 6, 7)));
        watch.reply(frame(10, 6), Collections.singletonList(frame(10, 6, 1)));

        connection.enableRecordingStream(true);
        connection.queryRecordingStreamState();
        idle();

        assertEquals(Arrays.asList("onStreamSwitchState[true]", "onRecordingStream[[5, 6, 7]]",
                "onStreamSwitchState[true]"), calls);
    }

    @Test
    public void theFileListArrivesOnceWithEveryPage() {
        // A page: {count u16 LE, remaining u16 LE, 15-byte names}. The first run stops after one page.
        String first = frame(10, 3, page(3, "A.opus", "B.opus"));
        watch.reply(frame(10, 3), Collections.singletonList(first));
        connection.queryRecordingFileList();
        idle();
        // A lone page with remaining 3 leaves the list unfinished, so nothing is reported yet.
        assertEquals(Collections.emptyList(), calls);

        // This run ends with a page whose remaining count is 0. A and B are reported once, so the
        // unfinished first run adds no names of its own.
        watch.reply(frame(10, 3), Arrays.asList(first, frame(10, 3, page(1, "C.opus", "D.opus")),
                frame(10, 3, page(0, "E.opus"))));
        connection.queryRecordingFileList();
        idle();

        assertEquals(Collections.singletonList("onRecordingFileList[[A.opus, B.opus, C.opus, D.opus, E.opus]]"),
                calls);
    }

    @Test
    public void downloadSavesTheFileInChunksAndChecksItsCrc() throws IOException {
        connection.downloadRecordingFile(FILE, recorder(CRPRecordingTransListener.class, calls));
        idle();

        String path = app.getFilesDir() + "/recording/" + FILE;
        // 5000 bytes are fetched as a 4096-byte chunk and then the 904-byte rest.
        assertEquals(Arrays.asList(4096, 904), requested);
        assertEquals("onTransStarting[" + FILE + "]", calls.get(0));
        assertTrue(calls.contains("onTransProgress[" + FILE + ", 100]"));
        assertEquals("onTransCompleted[" + FILE + ", " + path + "]", last());
        assertArrayEquals(audio, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void aCrcTheWatchRejectsFailsWithError3() {
        // Each served chunk has the low bit of its first byte flipped, so the CRC sent over the
        // received bytes no longer matches the watch's and the watch answers 0.
        corrupt = true;
        connection.downloadRecordingFile(FILE, recorder(CRPRecordingTransListener.class, calls));
        idle();

        assertEquals("onError[" + FILE + ", 3]", last());
    }

    @Test
    public void aFileTheWatchLacksFailsWithError1() {
        // playWatch answers a size of -1 for any name but FILE, and the download fails before
        // onTransStarting.
        connection.downloadRecordingFile("NONE.opus", recorder(CRPRecordingTransListener.class, calls));
        idle();

        assertEquals(Collections.singletonList("onError[NONE.opus, 1]"), calls);
    }

    @Test
    public void cancelDownloadEndsTheTransferWithError4() {
        // With hold set, the data request goes unanswered, so the transfer stays open until it is
        // cancelled.
        hold = true;
        connection.downloadRecordingFile(FILE, recorder(CRPRecordingTransListener.class, calls));
        idle();
        connection.cancelDownload();
        idle();

        assertEquals(Arrays.asList("onTransStarting[" + FILE + "]", "onError[" + FILE + ", 4]"), calls);
        // Cancelling writes 0A/05 opcode 4 with the value 0xFF and the file name, and nothing is
        // written after it.
        assertEquals(frame(10, 5, transfer(4, new byte[]{(byte) 0xFF}, FILE)), last(watch.getWrittenFrames()));
    }

    @Test
    public void aSecondDownloadWhileOneRunsIsToldItIsBusy() {
        List<String> second = new ArrayList<>();
        connection.downloadRecordingFile(FILE, recorder(CRPRecordingTransListener.class, calls));
        // Requested before idle(), while the first download is still pending, so it gets error 3
        // on its own listener and the first still completes.
        connection.downloadRecordingFile("B.opus", recorder(CRPRecordingTransListener.class, second));
        idle();

        assertEquals(Collections.singletonList("onError[B.opus, 3]"), second);
        assertTrue(last().startsWith("onTransCompleted[" + FILE));
    }

    @Test
    public void transStateAndDeletionsReachTheListener() {
        // Trans state replies opcode 0 with value 1, and a delete replies status 1 plus the name.
        // Delete-all uses a name of fifteen 0xFF bytes, which the listener reports as ALL.
        watch.reply(frame(10, 5, 0), Collections.singletonList(frame(10, 5, transfer(0, new byte[]{1}, FILE))));
        watch.reply(frame(10, 4, name(FILE)), Collections.singletonList(frame(10, 4, transfer(1, null, FILE))));
        byte[] all = new byte[15];
        Arrays.fill(all, (byte) 0xFF);
        watch.reply(frame(10, 4, all), Collections.singletonList(frame(10, 4,
                ByteBuffer.allocate(16).put((byte) 1).put(all).array())));

        connection.queryRecordingTransState();
        connection.deleteRecordingFile(FILE);
        connection.deleteAllRecordingFiles();
        idle();

        assertEquals(Arrays.asList("onTransState[true, " + FILE + "]", "onDeleteResult[true, " + FILE + "]",
                "onDeleteResult[true, ALL]"), calls);
    }

    // Plays the watch: it keeps the config it is given (0A/0A {enable, limit u16 LE}) for the
    // config query, and serves a download (0A/05): the size, each chunk asked for as a
    // {2, length, name} reply and its bytes on fdd6, and the CRC check over the file it holds.
    private void playWatch(String line) {
        // Bytes 4 and 5 hold the type and feature, and the payload starts at byte 6, as the checks
        // against frame(10, 10, ...) and frame(10, 5, ...) show.
        byte[] frame = hex(line.substring("write ".length()));
        // A config set becomes the reply to the next config query, so the read-back reflects what
        // was written.
        if (frame[4] == 10 && frame[5] == 10) {
            watch.reply(frame(10, 9), Collections.singletonList(
                    frame(10, 9, Arrays.copyOfRange(frame, 6, frame.length))));
        }
        if (frame[4] != 10 || frame[5] != 5) {
            return;
        }
        // Little-endian view of the fields after the opcode byte at 6.
        ByteBuffer in = ByteBuffer.wrap(frame, 7, frame.length - 7).order(ByteOrder.LITTLE_ENDIAN);
        if (frame[6] == 1) {
            // The 15-byte name is zero-padded, and trim() drops the padding because it strips
            // every char up to U+0020.
            String name = new String(frame, 7, 15, StandardCharsets.UTF_8).trim();
            int size = name.equals(FILE) ? audio.length : -1;
            // Size reply: opcode 1, the size as a little-endian int (5000 for FILE), then the
            // name.
            watch.send(frame(10, 5, transfer(1, le32(size), name)));
        } else if (frame[6] == 2 && !hold) {
            int offset = in.getInt();
            int length = in.getInt();
            requested.add(length);
            byte[] chunk = Arrays.copyOfRange(audio, offset, offset + length);
            // XOR with 0 leaves the chunk unchanged unless corrupt is set.
            chunk[0] ^= corrupt ? 1 : 0;
            watch.send(frame(10, 5, transfer(2, le32(length), FILE)));
            // The reply with the length goes first, then the raw bytes on the fdd6 channel.
            watch.send("fdd6:" + hex(chunk));
        } else if (frame[6] == 3) {
            // The CRC arrives big-endian in bytes 7 and 8 and is compared with a CRC-16 over the
            // whole recording, masked to 16 bits.
            int crc = ((frame[7] & 0xFF) << 8) | (frame[8] & 0xFF);
            boolean ok = crc == (Crc16Utils.calculateCrc(audio, Crc16Utils.INIT_CRC) & 0xFFFF);
            watch.send(frame(10, 5, transfer(3, new byte[]{(byte) (ok ? 1 : 0)}, FILE)));
        }
    }

    /**
     * Layout: state byte, duration int and file size int, little-endian, 9 bytes.
     */
    private static byte[] state(int state, int duration, int fileSize) {
        return ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN).put((byte) state).putInt(duration)
                .putInt(fileSize).array();
    }

    /**
     * For page(3, "A.opus", "B.opus") this is 4 + 2 × 15 = 34 bytes.
     */
    private static byte[] page(int remaining, String... names) {
        ByteBuffer page = ByteBuffer.allocate(4 + 15 * names.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) names.length).putShort((short) remaining);
        for (String name : names) {
            page.put(name(name));
        }
        return page.array();
    }

    /**
     * Opcode, optional value, then the 15-byte name; transfer(1, le32(5000), FILE) is 1 + 4 + 15 =
     * 20 bytes.
     */
    private static byte[] transfer(int opcode, byte[] value, String name) {
        int length = value == null ? 0 : value.length;
        ByteBuffer out = ByteBuffer.allocate(1 + length + 15).put((byte) opcode);
        if (value != null) {
            out.put(value);
        }
        return out.put(name(name)).array();
    }

    private static byte[] name(String name) {
        // Pads with zeros, or cuts, to exactly 15 bytes.
        return Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 15);
    }

    private static byte[] le32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<String> into) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // A call with no arguments logs only its name. deepToString prints byte arrays
                    // by value, e.g. [5, 6, 7].
                    into.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
                    return null;
                });
    }

    private String last() {
        return last(calls);
    }

    private static String last(List<String> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    private static void idle() {
        // Runs every task posted to the main looper so far, including ones they post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so the recording holds the same bytes on each run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static String frame(int type, int feature, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            // Each int is cut to its low byte.
            bytes[i] = (byte) payload[i];
        }
        return frame(type, feature, bytes);
    }

    private static String frame(int type, int feature, byte[] payload) {
        // Frames are compared as hex strings of the whole built packet.
        return hex(PacketBuilder.buildFrameWithPayload(type, feature, payload));
    }
}

/*
 * Turns notifications from a BLE wearable into typed callbacks. Values on four characteristics are
 * handled at once: current steps, heart rate, battery level and recording download data. Every
 * other notification is stitched into a packet that starts with FD DA, carries its length in bytes
 * 2 and 3, then a type byte, a feature byte and a payload. A finished packet is routed by type and
 * feature to a private handler. The handler decodes the payload itself or through a parser, then
 * calls the matching listener, callback or manager singleton. Assembly state, the last packet and
 * a sleep-state flag persist between notifications.
 */
package com.caltenex.notify;

import android.bluetooth.BluetoothGattCharacteristic;

import com.caltenex.battery.BatteryManager;
import com.caltenex.ble.conn.bean.CRPActionDetailsInfo;
import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;
import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPDailyTrainingInfo;
import com.caltenex.ble.conn.bean.CRPHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHeartRateInfo;
import com.caltenex.ble.conn.bean.CRPHistoryHrvInfo;
import com.caltenex.ble.conn.bean.CRPHistoryStressInfo;
import com.caltenex.ble.conn.bean.CRPHistoryTempInfo;
import com.caltenex.ble.conn.bean.CRPPhysicalStrengthInfo;
import com.caltenex.ble.conn.bean.CRPRecordingConfigInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStateInfo;
import com.caltenex.ble.conn.bean.CRPRecordingStorageInfo;
import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.conn.bean.CRPStepsDetailsInfo;
import com.caltenex.ble.conn.bean.CRPStepsInfo;
import com.caltenex.ble.conn.bean.CRPSupportTestInfo;
import com.caltenex.ble.conn.bean.CRPTestResultInfo;
import com.caltenex.ble.conn.bean.CRPTimingBloodOxygenInfo;
import com.caltenex.ble.conn.bean.CRPTimingHrvInfo;
import com.caltenex.ble.conn.bean.CRPTimingStressInfo;
import com.caltenex.ble.conn.bean.CRPTrainingInfo;
import com.caltenex.ble.conn.bean.CRPVoltageInfo;
import com.caltenex.ble.conn.callback.CRPActivationStateCallback;
import com.caltenex.ble.conn.callback.CRPAlarmCallback;
import com.caltenex.ble.conn.callback.CRPCalibrationCallback;
import com.caltenex.ble.conn.callback.CRPCalibrationStateCallback;
import com.caltenex.ble.conn.callback.CRPDeviceSNCallback;
import com.caltenex.ble.conn.callback.CRPFirmwareHashCallback;
import com.caltenex.ble.conn.callback.CRPFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPGomoreLogCallback;
import com.caltenex.ble.conn.callback.CRPGomoreVersionCallback;
import com.caltenex.ble.conn.callback.CRPHardwareCheckCallback;
import com.caltenex.ble.conn.callback.CRPHeartRateAlertCallback;
import com.caltenex.ble.conn.callback.CRPMeasureStateCallback;
import com.caltenex.ble.conn.callback.CRPMessageCallback;
import com.caltenex.ble.conn.callback.CRPPINCodeCallback;
import com.caltenex.ble.conn.callback.CRPRFPowerCallback;
import com.caltenex.ble.conn.callback.CRPReadBookModeCallback;
import com.caltenex.ble.conn.callback.CRPRestartCountCallback;
import com.caltenex.ble.conn.callback.CRPSendCmdCountCallback;
import com.caltenex.ble.conn.callback.CRPSettingCallback;
import com.caltenex.ble.conn.callback.CRPSosStateCallback;
import com.caltenex.ble.conn.callback.CRPVibrationLevelCallback;
import com.caltenex.ble.conn.listener.CRPActionDetailsListener;
import com.caltenex.ble.conn.listener.CRPActivityReminderListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener;
import com.caltenex.ble.conn.listener.CRPDeviceInfoListener;
import com.caltenex.ble.conn.listener.CRPDeviceVoltageListener;
import com.caltenex.ble.conn.listener.CRPDisplayListener;
import com.caltenex.ble.conn.listener.CRPGoalsListener;
import com.caltenex.ble.conn.listener.CRPGomoreListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPHrvChangeListener;
import com.caltenex.ble.conn.listener.CRPPhysicalStrengthListener;
import com.caltenex.ble.conn.listener.CRPRecordingListener;
import com.caltenex.ble.conn.listener.CRPRemoteControlDetailsListener;
import com.caltenex.ble.conn.listener.CRPShutterListener;
import com.caltenex.ble.conn.listener.CRPSleepChangeListener;
import com.caltenex.ble.conn.listener.CRPSleepStateListener;
import com.caltenex.ble.conn.listener.CRPStepsChangeListener;
import com.caltenex.ble.conn.listener.CRPStressChangeListener;
import com.caltenex.ble.conn.listener.CRPTempChangeListener;
import com.caltenex.ble.conn.listener.CRPTestListener;
import com.caltenex.ble.conn.listener.CRPThresholdChangeListener;
import com.caltenex.ble.conn.listener.CRPTrainingChangeListener;
import com.caltenex.ble.conn.listener.CRPUserIdBoundListener;
import com.caltenex.ble.conn.listener.CRPWearStateChangeListener;
import com.caltenex.ble.conn.proxy.BaseProxy;
import com.caltenex.ble.conn.type.CRPActivationState;
import com.caltenex.ble.conn.type.CRPBloodOxygenType;
import com.caltenex.ble.conn.type.CRPDisplayFeature;
import com.caltenex.ble.conn.type.CRPGoalsType;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.conn.type.CRPRFPower;
import com.caltenex.ble.conn.type.CRPReadBookMode;
import com.caltenex.ble.conn.type.CRPRemoteControlType;
import com.caltenex.ble.conn.type.CRPTempType;
import com.caltenex.ble.conn.type.CRPTrainingState;
import com.caltenex.ble.conn.type.CRPVibrationLevel;
import com.caltenex.ble.log.BleLog;
import com.caltenex.ble.util.ByteUtils;
import com.caltenex.command.TimeCommands;
import com.caltenex.callback.OtaCallbackManager;
import com.caltenex.history.ActionDetailsParser;
import com.caltenex.history.ActivityReminderParser;
import com.caltenex.history.AlarmParser;
import com.caltenex.history.BloodOxygenParser;
import com.caltenex.history.GoalsParser;
import com.caltenex.history.HeartRateParser;
import com.caltenex.history.HrvParser;
import com.caltenex.history.IntPairParser;
import com.caltenex.history.PhysicalStrengthParser;
import com.caltenex.history.RecordingParser;
import com.caltenex.history.SelfTestParser;
import com.caltenex.history.SettingParser;
import com.caltenex.history.SleepParser;
import com.caltenex.history.StepsParser;
import com.caltenex.history.StressParser;
import com.caltenex.history.TempHistoryParser;
import com.caltenex.history.TrainingParser;
import com.caltenex.history.VoltageParser;
import com.caltenex.ota.OtaManager;
import com.caltenex.ota.PackageLengthDispatcher;
import com.caltenex.ota.PackageOffset;
import com.caltenex.transfer.RecordingDownloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息处理
 */
public class BleNotifyDispatcher extends BaseProxy {

    /**
     * A piece must hold at least these four bytes (two header bytes and two length bytes) before
     * it can open a new packet; a shorter piece is never taken as a packet start, only as
     * continuation data or nothing.
     */
    private static final int HEADER_LENGTH = 4;
    // 0xFDDA 数据包头
    private static final byte HEADER_BYTE_1 = (byte) 0xFD;
    /**
     * The (byte) casts make both constants equal the negative values Java reads from a byte array,
     * so the == tests in appendPacket can match; compared as int literals 0xFD and 0xDA never
     * would.
     */
    private static final byte HEADER_BYTE_2 = (byte) 0xDA;

    /**
     * Each listener and callback stays null until its setter runs, and each handler that uses one
     * tests it for null before calling, so a message whose receiver is unset is dropped after at
     * most some parsing.
     */
    private CRPDisplayListener displayListener;
    private CRPTestListener testListener;
    private CRPUserIdBoundListener userIdBoundListener;
    private CRPPhysicalStrengthListener physicalStrengthListener;
    private CRPRecordingListener recordingListener;
    private CRPHeartRateAlertCallback heartRateAlertCallback;
    private CRPFirmwareVersionCallback firmwareVersionCallback;
    private CRPFirmwareHashCallback firmwareHashCallback;
    private CRPMeasureStateCallback measureStateCallback;
    private CRPSettingCallback settingCallback;
    private CRPSosStateCallback sosStateCallback;
    private CRPMessageCallback messageCallback;
    private CRPReadBookModeCallback readBookModeCallback;
    private CRPGomoreListener gomoreListener;
    private CRPDeviceVoltageListener deviceVoltageListener;
    private CRPDeviceInfoListener deviceInfoListener;
    private CRPCalibrationCallback calibrationCallback;
    private CRPCalibrationStateCallback calibrationStateCallback;
    private CRPRFPowerCallback rfPowerCallback;
    private CRPHardwareCheckCallback hardwareCheckCallback;
    private CRPSleepStateListener sleepStateListener;
    private CRPVibrationLevelCallback vibrationLevelCallback;
    private CRPAlarmCallback alarmCallback;
    private CRPActivationStateCallback activationStateCallback;
    private CRPSendCmdCountCallback sendCmdCountCallback;
    private CRPRestartCountCallback restartCountCallback;
    private CRPGomoreLogCallback gomoreLogCallback;
    private CRPGomoreVersionCallback gomoreVersionCallback;
    private CRPDeviceSNCallback deviceSNCallback;
    private CRPPINCodeCallback pinCodeCallback;

    /**
     * Several of these are fed from more than one source; the heart rate listener, for example,
     * gets type 0x01 feature 0x09, type 0x02 features 0x06, 0x09 and 0x0F, and the raw 2a37
     * characteristic.
     */
    private CRPStepsChangeListener stepsChangeListener;
    private CRPSleepChangeListener sleepChangeListener;
    private CRPHeartRateChangeListener heartRateChangeListener;
    private CRPBloodOxygenChangeListener bloodOxygenChangeListener;
    private CRPHrvChangeListener hrvChangeListener;
    private CRPTrainingChangeListener trainingChangeListener;
    private CRPActionDetailsListener actionDetailsListener;
    private CRPGoalsListener goalsListener;
    private CRPWearStateChangeListener wearStateChangeListener;
    private CRPActivityReminderListener activityReminderListener;
    private CRPTempChangeListener tempChangeListener;
    private CRPStressChangeListener stressChangeListener;
    private CRPThresholdChangeListener thresholdChangeListener;
    private CRPRemoteControlDetailsListener remoteControlDetailsListener;
    private CRPShutterListener shutterListener;
    private CRPBloodPressureChangeListener bloodPressureChangeListener;

    // 标记是否为已完成的数据包，如果不包含数据头，为false时为拼包而来
    private boolean packetComplete = true;
    /**
     * Full packet length including the header, length bytes, type and feature, because
     * packetBuffer is sized to it and the header piece is copied in from offset 0.
     */
    private int expectedLength = 0;   // 当前包的预期长度
    /**
     * Counts every byte of every piece received since the header, including bytes that did not fit
     * into packetBuffer, so after the last piece it may exceed expectedLength.
     */
    private int receivedLength = 0;  // 当前已接收的长度
    /**
     * Holds the packet being assembled and, after dispatch, the last complete packet; it is
     * replaced only when the next header arrives, and the test and sleep-data handlers pass this
     * whole array rather than the trimmed payload.
     */
    private byte[] packetBuffer = null;

    /**
     * Heart rate, HRV, blood oxygen timing, action details, temperature and stress are parsed
     * through these instances; other parsers in the class are called statically, and blood oxygen
     * uses both forms.
     */
    private final HeartRateParser heartRateParser = new HeartRateParser();
    private final HrvParser hrvParser = new HrvParser();
    private final BloodOxygenParser bloodOxygenParser = new BloodOxygenParser();
    private final ActionDetailsParser actionDetailsParser = new ActionDetailsParser();
    private final TempHistoryParser temperatureParser = new TempHistoryParser();
    private final StressParser stressParser = new StressParser();

    /**
     * Becomes true the first time a two-byte sleep state payload is handled and is never reset
     * here; from then on one-byte payloads in parseSleepState no longer report their own value.
     */
    private boolean sleepStateReported = false;

    /**
     * Entry point for every characteristic change. Synchronized because assembly state and
     * packetBuffer live across calls, so pieces must be appended one call at a time and in arrival
     * order for a packet to come out intact.
     */
    public synchronized void onBleNotifyReceived(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value == null) {
            return;
        }
        // Lowercased so the substring tests match however the UUID text is cased; because contains
        // is used, any UUID holding one of these four-character groups is taken, whatever its
        // other digits.
        String characteristicUuid = characteristic.getUuid().toString().toLowerCase();

        // These four characteristics carry unframed values and bypass packet assembly entirely;
        // only notifications on other characteristics reach appendPacket and the FD DA framing.
        if (characteristicUuid.contains("fdd1")) {
            parseCurrentSteps(value);
        } else if (characteristicUuid.contains("2a37")) {
            parseRealtimeHeartRate(value);
        } else if (characteristicUuid.contains("2a19")) {
            // Only the first byte of the value is used as the battery level; BatteryManager also
            // receives charging state from type 0x03 feature 0x06 packets.
            BatteryManager.getInstance().notifyBatteryLevel(ByteUtils.byte2int(value[0]));
        } else if (characteristicUuid.contains("fdd6")) {
            RecordingDownloader.getInstance().onDataReceived(value);
        } else if (appendPacket(value)) {
            dispatchPacket();
        }
    }

    /**
     * 将分段传输的蓝牙通知消息组装成 packetBuffer
     *
     * @param data 收到的数据
     * @return 消息是否组装完成
     */
    private boolean appendPacket(byte[] data) {
        // 当前没有正在处理的包，并且遇到数据包头
        if (packetComplete && data.length >= HEADER_LENGTH
                && data[0] == HEADER_BYTE_1 && data[1] == HEADER_BYTE_2) {
            // 提取消息总长度
            expectedLength = parsePacketLength(data[2], data[3]);
            // The header piece itself is copied into the buffer below, so the header, length, type
            // and feature all count toward expectedLength. Example: a 20-byte header piece
            // announcing 30 bytes creates a 30-byte buffer and copies all 20 bytes.
            packetBuffer = new byte[expectedLength]; // 使用提取的消息总长度，创建足够大的数组
            // Marks a packet in progress; while this is false the header test above is skipped, so
            // a piece starting with FD DA before the packet is complete is copied as ordinary
            // data, not taken as a new packet.
            packetComplete = false;
            // Restarts the count for the new packet so bytes from the previous one are not added.
            receivedLength = 0;
        } else if (packetComplete) {
            // A piece without a header after a completed packet is dropped, so that packet is not
            // dispatched again.
            return false;
        }
        // Continuing the example, a second 20-byte piece finds 10 free bytes, copies 10 and raises
        // receivedLength to 40, completing the packet. Once the buffer is full, or with an
        // expectedLength of 0, nothing more is copied.
        if (packetBuffer != null && receivedLength < expectedLength) {
            // Bytes past the buffer's end are discarded so arraycopy never writes beyond
            // packetBuffer.
            int copyLength = Math.min(data.length, packetBuffer.length - receivedLength);
            System.arraycopy(data, 0, packetBuffer, receivedLength, copyLength);
            // Adds the full piece length, not copyLength, so surplus bytes in the last piece still
            // count toward completion.
            receivedLength += data.length;
        }

        // A zero-length packet completes here straight away and is then rejected by the size check
        // in dispatchPacket.
        if (expectedLength <= receivedLength) {
            packetComplete = true;
        }

        BleLog.i("packetEnded: " + packetComplete);
        // False while pieces are still expected; the caller then waits for the next notification
        // and keeps the partial buffer.
        return packetComplete;
    }

    // 长度高字节只取最低位
    private int parsePacketLength(byte high, byte low) {
        // Only bit 0 of byte 2 is kept before the two bytes are combined: 0x03 and 0x01 both give
        // 1, while 0x02 and 0xFE give 0, so the other seven bits of that byte never change the
        // length.
        return ByteUtils.twoBytes2int((byte) (high & 1), low);
    }

    /**
     * Splits the completed buffer into its six-byte prefix and payload, then picks a handler from
     * the type byte at offset 4 and the feature byte at offset 5; pairs not listed in the switches
     * are logged and ignored.
     */
    private void dispatchPacket() {
        // A packet shorter than the prefix has no type or feature byte to read, so it is dropped;
        // this also covers the zero-length packet appendPacket can report.
        if (packetBuffer == null || packetBuffer.length < 6) {
            return;
        }

        // The payload is a fresh copy, so each handler gets a non-null array that may be empty;
        // for a 30-byte packet it holds bytes 6 to 29, 24 bytes.
        int dataLength = packetBuffer.length - 6;
        byte[] data = new byte[dataLength];
        System.arraycopy(packetBuffer, 6, data, 0, dataLength);

        byte type = packetBuffer[4];
        byte feature = packetBuffer[5];

        BleLog.i("type: " + type + ", feature: " + feature);

        // Feature numbers are only meaningful within their type: 0x09, for example, is a live
        // heart rate under type 0x01, heart rate history under 0x02, goals achieved under 0x03 and
        // the alarm list's neighbour under 0x09.
        switch (type) {
            case 0x01:
                switch (feature) {
                    case 0x09:
                        parseHeartRate(data);
                        break;
                    case 0x0A:
                        parseHrv(data);
                        break;
                    case 0x0B:
                        parseBloodOxygen(data);
                        break;
                    case 0x0C:
                        parseTrainingState(data);
                        break;
                    case 0x0E:
                        parseRealtimeStress(data);
                        break;
                    case 0x19:
                        parseRealtimeBloodPressure(data);
                        break;
                    case 0x20:
                        parseRealtimeTemperature(data);
                        break;
                    case 0x28:
                        parseUserIdBound(data);
                        break;
                    case 0x29:
                        parsePinCode(data);
                        break;
                }
                break;
            case 0x02:
                switch (feature) {
                    case 0x02:
                        parseDailyGoals(data);
                        break;
                    case 0x03:
                        parseTrainingDayGoals(data);
                        break;
                    case 0x04:
                        parseActivityReminderDetails(data);
                        break;
                    case 0x05:
                        parseHeartRateAlert(data);
                        break;
                    case 0x06:
                        parseHeartRateInterval(data);
                        break;
                    case 0x07:
                        parseHrvInterval(data);
                        break;
                    case 0x08:
                        parseBloodOxygenInterval(data);
                        break;
                    case 0x09:
                        parseHistoryHeartRate(data);
                        break;
                    case 0x0A:
                        parseHistoryHrv(data);
                        break;
                    case 0x0B:
                        parseHistoryBloodOxygen(data);
                        break;
                    case 0x0C:
                        parseSupportTraining(data);
                        break;
                    case 0x0D:
                        parseHistorySteps(data);
                        break;
                    case 0x0E:
                        parseHistorySleep(data);
                        break;
                    case 0x0F:
                        parseTimingHeartRate(data);
                        break;
                    case 0x10:
                        parseTimingHrv(data);
                        break;
                    case 0x11:
                        parseTimingBloodOxygen(data);
                        break;
                    case 0x12:
                        parseStepsDetails(data);
                        break;
                    case 0x13:
                        parseActionDetails(data);
                        break;
                    case 0x14:
                        parseTraining(data);
                        break;
                    case 0x15:
                        parseTempTimingState(data);
                        break;
                    case 0x16:
                        parseHistoryTemp(data);
                        break;
                    case 0x17:
                        parseTrainingStateChange(data);
                        break;
                    case 0x18:
                        parseMeasuring(data);
                        break;
                    case 0x19:
                        parseHistoryStress(data);
                        break;
                    // Both features share one handler, which receives the feature so it can report
                    // slot 0 for 0x1A and slot 1 for 0x28.
                    case 0x1A:
                    case 0x28:
                        parseRemoteControlDetails(feature, data);
                        break;
                    case 0x1B:
                        parseHistoryVoltage(data);
                        break;
                    case 0x1D:
                        parseSupportMessages(data);
                        break;
                    case 0x20:
                        parseSosState(data);
                        break;
                    case 0x22:
                        parseReadBookMode(data);
                        break;
                    case 0x25:
                        parseSupportBloodOxygenType(data);
                        break;
                    case 0x26:
                        parseShutterState(data);
                        break;
                    case 0x27:
                        parseRfPower(data);
                        break;
                    case 0x29:
                        parseAutoLock(data);
                        break;
                    case 0x2A:
                        parseBrightness(data);
                        break;
                    case 0x2B:
                        parseSupportDisplayFeatures(data);
                        break;
                    case 0x2C:
                        parseDisplayFeatures(data);
                        break;
                    case 0x2D:
                        parseStressTimingInterval(data);
                        break;
                    case 0x2F:
                        parseTimingStress(data);
                        break;
                    // Same handler as type 0x07 feature 0x0A, so payloads from either route update
                    // the shared sleepStateReported flag.
                    case 0x30:
                        parseSleepState(data);
                        break;
                }
                break;
            case 0x03:
                switch (feature) {
                    case 0x09:
                        parseGoalsAchieved(data);
                        break;
                    case 0x0A:
                        // No payload is read for this feature; only the event itself is reported,
                        // as with the shutter event under 0x17.
                        notifyActivityReminder();
                        break;
                    case 0x0C:
                        parseGoalsReached(data);
                        break;
                    case 0x0D:
                        parseRestartCount(data);
                        break;
                    case 0x17:
                        notifyShutter();
                        break;
                    case 0x1B:
                        parseSendCmdCount(data);
                        break;
                    case 0x03:
                        parseFirmwareVersion(data);
                        break;
                    case 0x04:
                        parseFirmwareHash(data);
                        break;
                    case 0x06:
                        parseBatteryState(data);
                        break;
                    case 0x07:
                        parseWearState(data);
                        break;
                }
                break;
            case 0x04:
                switch (feature) {
                    case 0x00:
                        // The OTA features go to manager singletons rather than listeners, so they
                        // are processed whether or not any listener is registered.
                        parseDfuState(data);
                        break;
                    case 0x01:
                        parseDataTransfer(data);
                        break;
                    case 0x03:
                        parsePackageLength(data);
                        break;
                    case 0x04:
                        parseBootLoaderState(data);
                        break;
                    case 0x05:
                        parseDeviceInfoAck(data);
                        break;
                }
                break;
            case 0x05:
                switch (feature) {
                    case 0x00:
                        parseSettingInfo(data);
                        break;
                    case 0x02:
                        parseDeviceInfo(data);
                        break;
                    case 0x03:
                        parseDeviceInfoSent(data);
                        break;
                    case 0x07:
                        parseActivationState(data);
                        break;
                    case 0x0B:
                        parseSupportAlertDevice(data);
                        break;
                    case 0x0D:
                        parseDeviceSN(data);
                        break;
                }
                break;
            case 0x09:
                switch (feature) {
                    case 0x00:
                        parseVibrationLevel(data);
                        break;
                    case 0x01:
                        parseAlarmList(data);
                        break;
                }
                break;
            case 0x06:
                switch (feature) {
                    case 0x02:
                        parseThreshold(data);
                        break;
                    case 0x05:
                        parseNotWearData(data);
                        break;
                    case 0x06:
                        parseSupportHardwareCheck(data);
                        break;
                    case 0x08:
                        parseHardwareCheckResult(data);
                        break;
                    case 0x0B:
                        parseTest(data);
                        break;
                    case 0x0C:
                        parseSarCalibrationSuccess(data);
                        break;
                    case 0x0D:
                        parseSarCalibrationState(data);
                        break;
                    case 0x0E:
                        parseLightLeakage(data);
                        break;
                }
                break;
            case 0x07:
                // Runs before the feature switch for every type 0x07 packet, so the test listener
                // sees each one in full, including features without a handler of their own.
                notifySleepData();
                switch (feature) {
                    // Case labels must fit the byte range, hence the cast; the feature byte 0xFF
                    // arrives as -1 and matches only this cast constant.
                    case (byte) 0xFF:
                        parseGomoreLog(data);
                        break;
                    case 0x00:
                        parseGomoreSupport(data);
                        break;
                    case 0x01:
                        parseKeySaved(data);
                        break;
                    case 0x02:
                        parseEuid(data);
                        break;
                    case 0x03:
                        parseGomoreWriteKey(data);
                        break;
                    case 0x04:
                        parseHistoryListSleep(data);
                        break;
                    case 0x05:
                        parseHistoryDetailsSleep(data);
                        break;
                    case 0x06:
                        parseSleepInfo(data);
                        break;
                    case 0x07:
                        parseSleepChronotype(data);
                        break;
                    case 0x08:
                        parseHistoryDailyTraining(data);
                        break;
                    case 0x09:
                        parseDailyTraining(data);
                        break;
                    case 0x0A:
                        parseSleepState(data);
                        break;
                    case 0x0B:
                        parseSleepEnd(data);
                        break;
                    case 0x0C:
                        parseCurrentPhysicalStrength(data);
                        break;
                    case 0x0D:
                        parseGomoreVersion(data);
                        break;
                    case 0x0E:
                        parseFullDayPhysicalStrength(data);
                        break;
                }
                break;
            case 0x0A:
                // The whole type 0x0A group goes to one handler, with the feature passed on as its
                // sub-command.
                parseRecordingData(feature, data);
                break;
        }
    }

    private void parseHeartRate(byte[] data) {
        if (heartRateChangeListener != null) {
            // The parser's result is handed on without a null check.
            heartRateChangeListener.onHeartRate(heartRateParser.parseValue(data));
        }
    }

    private void parseHrv(byte[] data) {
        if (hrvChangeListener != null) {
            hrvChangeListener.onHrv(ByteUtils.byte2int(data[0]));
        }
    }

    private void parseBloodOxygen(byte[] data) {
        if (bloodOxygenChangeListener != null) {
            bloodOxygenChangeListener.onBloodOxygen(BloodOxygenParser.parseValue(data));
        }
    }

    private void parseRealtimeStress(byte[] data) {
        if (stressChangeListener != null) {
            stressChangeListener.onStressChange(ByteUtils.byte2int(data[0]));
        }
    }

    /**
     * Systolic is byte 0 and diastolic byte 1; payloads shorter than two bytes are ignored.
     */
    private void parseRealtimeBloodPressure(byte[] data) {
        if (bloodPressureChangeListener != null && 2 <= data.length) {
            int systolic = ByteUtils.byte2int(data[0]);
            int diastolic = ByteUtils.byte2int(data[1]);
            bloodPressureChangeListener.onBloodPressureChange(systolic, diastolic);
        }
    }

    private void parseRealtimeTemperature(byte[] data) {
        if (tempChangeListener != null && 2 <= data.length) {
            // The parser receives byte 1 before byte 0, so the payload's byte order is the reverse
            // of the argument order.
            float temperature = temperatureParser.toTemperature(data[1], data[0]);
            tempChangeListener.onMeasureComplete(temperature);
        }
    }

    /**
     * An empty payload marks the end of the log stream and triggers onGomoreLogComplete; any
     * non-empty payload is one log chunk passed on as is.
     */
    private void parseGomoreLog(byte[] data) {
        if (gomoreLogCallback == null) {
            return;
        }

        if (ByteUtils.isEmpty(data)) {
            gomoreLogCallback.onGomoreLogComplete();
        } else {
            gomoreLogCallback.onGomoreLog(data);
        }
    }

    /**
     * Hands over packetBuffer, the full packet with header, length, type and feature, not the
     * trimmed payload.
     */
    private void notifySleepData() {
        if (testListener != null) {
            testListener.onSleepData(packetBuffer);
        }
    }

    private void parseGomoreSupport(byte[] data) {
        if (gomoreListener != null) {
            // support needs a non-empty payload whose first byte is not zero.
            boolean support = !ByteUtils.isEmpty(data) && data[0] != 0;
            // Byte 1 is used as a signed value, so 0x80 and above arrive negative; without a
            // second byte the type is 0.
            int supportType = 1 < data.length ? data[1] : 0;
            gomoreListener.onSupportGomore(support, supportType);
        }
    }

    private void parseKeySaved(byte[] data) {
        if (gomoreListener != null) {
            // data[0] > 0 is a signed test: 0x01 to 0x7F give true, while 0x00 and 0x80 to 0xFF
            // give false.
            gomoreListener.onSavedKey(data[0] > 0);
        }
    }

    private void parseEuid(byte[] data) {
        if (gomoreListener != null) {
            // The whole payload is converted by ByteUtils.byte2Euid and passed on.
            gomoreListener.onEUID(ByteUtils.byte2Euid(data));
        }
    }

    private void parseGomoreWriteKey(byte[] data) {
        if (gomoreListener != null) {
            // Same signed test as the saved-key result: only 0x01 to 0x7F count as success.
            gomoreListener.onWriteKeyResult(data[0] > 0);
        }
    }

    /**
     * The sleep handlers in this group pass the payload straight to SleepParser and forward its
     * result without a null check.
     */
    private void parseHistoryListSleep(byte[] data) {
        if (sleepChangeListener != null) {
            sleepChangeListener.onHistorySleepListChange(SleepParser.parseSleepTimes(data));
        }
    }

    private void parseHistoryDetailsSleep(byte[] data) {
        if (sleepChangeListener != null) {
            sleepChangeListener.onSleepDetails(SleepParser.parseDetails(data));
        }
    }

    private void parseSleepInfo(byte[] data) {
        if (sleepChangeListener != null) {
            sleepChangeListener.onSleepInfo(SleepParser.parseSleepInfo(data));
        }
    }

    private void parseSleepChronotype(byte[] data) {
        if (sleepChangeListener != null) {
            sleepChangeListener.onSleepChronotype(SleepParser.parseChronotype(data));
        }
    }

    private void parseSleepEnd(byte[] data) {
        if (sleepChangeListener != null) {
            // Any non-zero byte, negative ones included, means true, unlike the > 0 tests used
            // elsewhere.
            sleepChangeListener.onSleepEnd(data[0] != 0);
        }
    }

    /**
     * Reports a state byte derived from the payload length and the sleepStateReported flag.
     * Example: [0x05] before any two-byte payload reports 1, [0x00, 0x03] reports 3 and sets the
     * flag, and a later [0x05] reports 0.
     */
    private void parseSleepState(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (sleepStateListener != null) {
            byte state = 0;
            // A one-byte payload is honoured only before the first two-byte payload: any positive
            // byte maps to 1, and 0 or a negative byte leaves 0.
            if (data.length == 1 && !sleepStateReported) {
                if (data[0] > 0) {
                    state = 1;
                }
            } else if (data.length == 2) {
                sleepStateReported = true;
                state = data[1];
            }
            // Called for every non-empty payload once a listener is set, so payloads of three or
            // more bytes, and one-byte payloads after the flag is set, report 0.
            sleepStateListener.onSleepStateChange(state);
        }
    }

    private void parseHistorySleep(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (sleepChangeListener != null) {
            // Byte 0 picks the day, and the parser still gets the whole payload with the day byte
            // included.
            sleepChangeListener.onHistorySleepChange(CRPHistoryDay.getInstance(data[0]),
                    SleepParser.parseSleepInfo(data));
        }
    }

    private void parseHistorySteps(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        // The day is read before the listener check; StepsParser receives the full payload, day
        // byte and all.
        CRPHistoryDay historyDay = CRPHistoryDay.getInstance(data[0]);

        if (stepsChangeListener != null) {
            stepsChangeListener.onHistorySteps(historyDay, StepsParser.parseStepsInfo(data));
        }
    }

    private void parseCurrentSteps(byte[] data) {
        if (stepsChangeListener != null) {
            // Fed from the steps characteristic directly, so data is the raw notification value
            // with no FD DA framing.
            CRPStepsInfo stepsInfo = StepsParser.parseStepsInfoCompact(data);
            stepsChangeListener.onCurrentSteps(stepsInfo);
        }
    }

    private void parseStepsDetails(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (stepsChangeListener != null) {
            CRPStepsDetailsInfo stepsDetailsInfo = StepsParser.parseStepsDetails(data);
            if (stepsDetailsInfo != null) {
                stepsChangeListener.onHistoryStepsDetails(stepsDetailsInfo);
            }
        }
    }

    /**
     * Handles raw heart rate characteristic values, where byte 1 is taken as the rate and byte 0
     * is not read.
     */
    private void parseRealtimeHeartRate(byte[] data) {
        if (ByteUtils.isEmpty(data) || data.length < 2) {
            return;
        }

        int heartRate = ByteUtils.byte2int(data[1]);
        // Values of two or three bytes are always forwarded. With four or more, the rate is
        // forwarded only when bytes 2 and 3, combined with byte 3 as the first argument, equal
        // 1024.
        if (4 > data.length || 1024 == ByteUtils.twoBytes2int(data[3], data[2])) {
            notifyRealtimeHeartRate(heartRate);
        }
    }

    private void notifyRealtimeHeartRate(int heartRate) {
        if (heartRateChangeListener != null) {
            heartRateChangeListener.onRealtimeHeartRate(heartRate);
        }
    }

    private void parseTimingBloodOxygen(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (bloodOxygenChangeListener != null) {
            CRPTimingBloodOxygenInfo timingBloodOxygenInfo
                    = bloodOxygenParser.parseTiming(data);
            if (timingBloodOxygenInfo != null) {
                bloodOxygenChangeListener.onTimingBloodOxygen(timingBloodOxygenInfo);
            }
        }
    }

    private void parseHistoryHeartRate(byte[] data) {
        // Parsed before the listener check; a null list from the parser means nothing is reported.
        List<CRPHistoryHeartRateInfo> historyHeartRateList = heartRateParser.parseHistory(data);
        if (historyHeartRateList == null) {
            return;
        }

        if (heartRateChangeListener != null) {
            heartRateChangeListener.onHistoryHeartRate(historyHeartRateList);
        }
    }

    private void parseTimingHeartRate(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (heartRateChangeListener != null) {
            CRPHeartRateInfo heartRateInfo = heartRateParser.parseTiming(data);
            if (heartRateInfo != null) {
                heartRateChangeListener.onTimingHeartRate(heartRateInfo);
            }
        }
    }

    private void parseHeartRateInterval(byte[] data) {
        if (heartRateChangeListener != null) {
            // The parser's interval is forwarded as returned, whatever the payload length.
            int interval = heartRateParser.parseTimingInterval(data);
            heartRateChangeListener.onTimingInterval(interval);
        }
    }

    private void parseHeartRateAlert(byte[] data) {
        // enable is a signed test on byte 0, so 0x80 and above mean off; byte 1 is passed as the
        // heart rate; shorter payloads are ignored.
        if (heartRateAlertCallback != null && data != null && data.length >= 2) {
            boolean enable = data[0] > 0;
            int heartRate = ByteUtils.byte2int(data[1]);
            heartRateAlertCallback.onHeartRateAlert(enable, heartRate);
        }
    }

    private void parseTimingStress(byte[] data) {
        // Returns before parsing when nobody listens, so the stress parser is not run; a null
        // parse result is dropped.
        if (stressChangeListener == null
                || ByteUtils.isEmpty(data)) {
            return;
        }

        CRPTimingStressInfo timingStressInfo = stressParser.parseTiming(data);
        if (timingStressInfo != null) {
            stressChangeListener.onTimingStress(timingStressInfo);
        }
    }

    private void parseStressTimingInterval(byte[] data) {
        if (stressChangeListener != null && !ByteUtils.isEmpty(data)) {
            // Byte 0 is passed as a signed value, so intervals of 0x80 and above arrive negative.
            stressChangeListener.onTimingInterval(data[0]);
        }
    }

    private void parseHistoryStress(byte[] data) {
        // Parsed before the listener check, as with heart rate and HRV history; null means nothing
        // to report.
        List<CRPHistoryStressInfo> historyStressInfoList = stressParser.parseHistory(data);
        if (historyStressInfoList == null) {
            return;
        }

        if (stressChangeListener != null) {
            stressChangeListener.onHistoryStressChange(historyStressInfoList);
        }
    }

    /**
     * Byte 0 is a sub-command. 1 delivers a history list, and 3 only hands the payload to
     * TrainingParser.cacheTrainingInfo without any callback. 5 reports a training only when
     * parseHeartRateChunk returns one. Other values, and any payload when no listener is set, are
     * ignored.
     */
    private void parseTraining(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (trainingChangeListener == null) {
            return;
        }

        switch (data[0]) {
            case 1:
                trainingChangeListener.onHistoryTrainingChange(TrainingParser.parseHistory(data));
                break;
            case 3:
                TrainingParser.cacheTrainingInfo(data);
                break;
            case 5:
                CRPTrainingInfo trainingInfo = TrainingParser.parseHeartRateChunk(data);
                if (trainingInfo != null) {
                    trainingChangeListener.onTrainingChange(trainingInfo);
                }
                break;
        }
    }

    private void parseDailyTraining(byte[] data) {
        // Parsed before the checks; the callback needs both a listener and a non-null result.
        CRPDailyTrainingInfo dailyTrainingInfo = TrainingParser.parseDaily(data);
        if (trainingChangeListener != null && dailyTrainingInfo != null) {
            trainingChangeListener.onDailyTrainingChange(dailyTrainingInfo);
        }
    }

    private void parseHistoryDailyTraining(byte[] data) {
        // A null list from the parser, or no listener, means nothing is reported.
        List<Long> historyList = TrainingParser.parseTimestamps(data);
        if (trainingChangeListener != null && historyList != null) {
            trainingChangeListener.onHistoryDailyTrainingChange(historyList);
        }
    }

    private void parseSupportTraining(byte[] data) {
        // Same rule: the list is delivered only when the parser returns one and a listener is set.
        List<Integer> supportList = TrainingParser.parseSupportList(data);
        if (trainingChangeListener != null && supportList != null) {
            trainingChangeListener.onSupportTrainingList(supportList);
        }
    }

    private void parseTrainingState(byte[] data) {
        // Serves type 0x01 feature 0x0C; the two-argument onTrainingState below serves type 0x02
        // feature 0x17 instead.
        CRPTrainingState trainingState = TrainingParser.parseTrainingState(data);
        if (trainingChangeListener != null && trainingState != null) {
            trainingChangeListener.onTrainingState(trainingState);
        }
    }

    private void parseTrainingStateChange(byte[] data) {
        // Needs two bytes: byte 0 is passed as the raw training type and byte 1 becomes the state.
        if (!ByteUtils.isEmpty(data) && data.length >= 2 && trainingChangeListener != null) {
            byte trainingType = data[0];
            CRPTrainingState trainingState = CRPTrainingState.getInstance(data[1]);
            trainingChangeListener.onTrainingState(trainingType, trainingState);
        }
    }

    private void parseGoalsReached(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (trainingChangeListener != null) {
            // Reports to the training listener with the flag true, while type 0x03 feature 0x09
            // reports the same kind of value to the goals listener with false.
            trainingChangeListener.onGoalsReached(CRPGoalsType.getInstance(data[0], true));
        }
    }

    private void parseHistoryVoltage(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (deviceVoltageListener != null) {
            // A null result from VoltageParser means nothing is reported.
            CRPVoltageInfo voltageInfo = VoltageParser.parse(data);
            if (voltageInfo != null) {
                deviceVoltageListener.onHistoryVoltage(voltageInfo);
            }
        }
    }

    /**
     * Three checks run in order, payload, listener, then parse result; any failure ends the call
     * without a callback.
     */
    private void parseHistoryTemp(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (tempChangeListener == null) {
            return;
        }

        CRPHistoryTempInfo historyTempInfo = temperatureParser.parse(data);
        if (historyTempInfo == null) {
            return;
        }

        tempChangeListener.onHistoryTempChange(historyTempInfo);
    }

    private void parseTempTimingState(byte[] data) {
        if (ByteUtils.isEmpty(data) || tempChangeListener == null) {
            return;
        }

        // With only one byte the type defaults to SLEEP_TEMP; byte 0 is passed on as the state in
        // both cases.
        CRPTempType tempType = 1 < data.length ? CRPTempType.getInstance(data[1]) : CRPTempType.SLEEP_TEMP;
        tempChangeListener.onTimingState(tempType, data[0]);
    }

    private void parseMeasuring(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (measureStateCallback != null) {
            // Byte 0 is forwarded raw as the measuring value.
            measureStateCallback.onMeasuring(data[0]);
        }
    }

    private void parseSupportMessages(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (messageCallback != null) {
            // The payload is handed over unparsed as the supported message list.
            messageCallback.onSupportMessageList(data);
        }
    }

    private void parseDataTransfer(byte[] data) {
        // The payload goes to PackageOffset as is and the OTA manager handles it, with no listener
        // involved.
        PackageOffset offset = new PackageOffset(data);
        OtaManager.getInstance().handleOffset(offset);
    }

    private void parsePackageLength(byte[] data) {
        if (2 <= data.length) {
            // Byte 1 is passed first and byte 0 second, the same pairing used for other two-byte
            // values in this class; shorter payloads are dropped.
            int packageLength = ByteUtils.twoBytes2int(data[1], data[0]);
            PackageLengthDispatcher.getInstance().notifyPackageLength(packageLength);
        }
    }

    private void parseDfuState(byte[] data) {
        if (ByteUtils.isEmpty(data) || data.length < 2) {
            return;
        }

        // Needs two bytes; both are passed on as raw values.
        OtaCallbackManager.getInstance().notifyDfuState(data[0], data[1]);
    }

    private void parseBootLoaderState(byte[] data) {
        // Reported only when byte 0 is zero; byte 1 then carries the boot loader state.
        if (!ByteUtils.isEmpty(data) && data.length >= 2 && data[0] == 0) {
            OtaCallbackManager.getInstance().notifyBootLoaderState(data[1]);
        }
    }

    private void parseTimingHrv(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (hrvChangeListener != null) {
            // A null result from the HRV parser is dropped.
            CRPTimingHrvInfo timingHrvInfo = hrvParser.parseTiming(data);
            if (timingHrvInfo != null) {
                hrvChangeListener.onTimingHrv(timingHrvInfo);
            }
        }
    }

    private void parseHistoryHrv(byte[] data) {
        List<CRPHistoryHrvInfo> historyHrvList = hrvParser.parseHistory(data);
        if (historyHrvList == null) {
            return;
        }

        if (hrvChangeListener != null) {
            hrvChangeListener.onHistoryHrv(historyHrvList);
        }
    }

    private void parseHrvInterval(byte[] data) {
        if (hrvChangeListener != null) {
            // Unlike the timing and history handlers, this one does not check the payload before
            // parsing.
            int interval = hrvParser.parseTimingInterval(data);
            hrvChangeListener.onTimingInterval(interval);
        }
    }

    private void parseHistoryBloodOxygen(byte[] data) {
        // Uses BloodOxygenParser statically, while timing values go through the bloodOxygenParser
        // instance.
        List<CRPHistoryBloodOxygenInfo> historyBloodOxygenList = BloodOxygenParser.parseHistory(data);
        if (historyBloodOxygenList == null) {
            return;
        }

        if (bloodOxygenChangeListener != null) {
            bloodOxygenChangeListener.onHistoryBloodOxygen(historyBloodOxygenList);
        }
    }

    private void parseBloodOxygenInterval(byte[] data) {
        if (bloodOxygenChangeListener != null) {
            int interval = BloodOxygenParser.parseTimingInterval(data);
            bloodOxygenChangeListener.onTimingInterval(interval);
        }
    }

    private void parseSupportBloodOxygenType(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (bloodOxygenChangeListener != null) {
            // Byte 0 alone selects the blood oxygen type.
            bloodOxygenChangeListener.onSupportBloodOxygenType(CRPBloodOxygenType.getInstance(data[0]));
        }
    }

    private void parseActionDetails(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (actionDetailsListener != null) {
            // A null result from the action details parser means nothing is reported.
            CRPActionDetailsInfo actionDetailsInfo = actionDetailsParser.parse(data);
            if (actionDetailsInfo != null) {
                actionDetailsListener.onActionDetails(actionDetailsInfo);
            }
        }
    }

    private void parsePinCode(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (pinCodeCallback != null && 2 <= data.length) {
            // Byte 0 selects the reply: 0 reports the PIN state from byte 1 > 0, 1 reports a send
            // result that succeeds when byte 1 is 0, and -1, the byte 0xFF read as signed, reports
            // deletion that succeeds when byte 1 is 0.
            switch (data[0]) {
                case 0:
                    pinCodeCallback.onPINCodeState(data[1] > 0);
                    break;
                case 1:
                    pinCodeCallback.onPINCodeSentResult(data[1] == 0);
                    break;
                case -1:
                    pinCodeCallback.onDeletePINCodeResult(data[1] == 0);
                    break;
                default:
                    break;
            }
        }
    }

    private void parseUserIdBound(byte[] data) {
        if (userIdBoundListener == null || ByteUtils.isEmpty(data)) {
            return;
        }

        // Same sub-commands as the PIN code handler: 0 gives the bound state from byte 1 > 0, 1
        // gives auth success when byte 1 is 0, and 0xFF, read as -1, gives delete success when
        // byte 1 is 0.
        switch (data[0]) {
            case 0:
                userIdBoundListener.onBoundState(data[1] > 0);
                break;
            case 1:
                userIdBoundListener.onAuthState(data[1] == 0);
                break;
            case -1:
                userIdBoundListener.onDeleteState(data[1] == 0);
                break;
            default:
                break;
        }
    }

    private void parseReadBookMode(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (readBookModeCallback != null) {
            // Byte 0 alone selects the mode.
            readBookModeCallback.onReadBookMode(CRPReadBookMode.getInstance(data[0]));
        }
    }

    private void parseSupportAlertDevice(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (deviceInfoListener != null) {
            // Signed test: 0x01 to 0x7F mean supported.
            deviceInfoListener.onSupportAlertDeviceInfo(data[0] > 0);
        }
    }

    private void parseDeviceInfoSent(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (deviceInfoListener != null) {
            // Success here means byte 0 equals 0, while the type 0x04 acknowledgement below treats
            // byte 0 greater than 0 as success; both report through onSendDeviceInfoState.
            deviceInfoListener.onSendDeviceInfoState(data[0] == 0);
        }
    }

    private void parseDeviceInfoAck(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (deviceInfoListener != null) {
            // Reached from type 0x04 feature 0x05; a positive byte 0 counts as success.
            deviceInfoListener.onSendDeviceInfoState(data[0] > 0);
        }
    }

    /**
     * Reads two length-prefixed UTF-8 strings, name then version. Example: [3, 'a', 'b', 'c', 2,
     * '1', '0'] gives name "abc" and version "10".
     */
    private void parseDeviceInfo(byte[] data) {
        if (ByteUtils.isEmpty(data) || deviceInfoListener == null) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Each length is one byte read from the buffer, and exactly that many bytes follow for the
        // string.
        byte[] nameBytes = new byte[buffer.get()];
        buffer.get(nameBytes);
        Charset charset = StandardCharsets.UTF_8;
        String name = new String(nameBytes, charset);
        byte[] versionBytes = new byte[buffer.get()];
        buffer.get(versionBytes);
        String version = new String(versionBytes, charset);
        BleLog.i("parseDeviceInfo: name = " + name + ", version = " + version);
        deviceInfoListener.onDeviceInfoChange(name, version);
    }

    private void parseDeviceSN(byte[] data) {
        if (ByteUtils.isEmpty(data) || deviceSNCallback == null) {
            return;
        }

        // The whole payload is decoded as UTF-8 with no length prefix.
        String sn = new String(data, StandardCharsets.UTF_8);
        deviceSNCallback.onDeviceSN(sn);
    }

    private void parseFirmwareVersion(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (firmwareVersionCallback != null) {
            // The whole payload is the version text, decoded as UTF-8.
            String version = new String(data, StandardCharsets.UTF_8);
            firmwareVersionCallback.onVersion(version);
        }
    }

    private void parseFirmwareHash(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (firmwareHashCallback != null) {
            // The whole payload is decoded as UTF-8 text, not as raw digest bytes.
            String hash = new String(data, StandardCharsets.UTF_8);
            firmwareHashCallback.onHash(hash);
        }
    }

    private void parseBatteryState(byte[] data) {
        // Needs three bytes: byte 0 is the state, and bytes 1 and 2 form the value with byte 2 as
        // the first argument.
        if (!ByteUtils.isEmpty(data) && data.length >= 3) {
            int state = ByteUtils.byte2int(data[0]);
            int value = ByteUtils.twoBytes2int(data[2], data[1]);
            BatteryManager.getInstance().notifyBatteryState(state, value);
        }
    }

    private void parseWearState(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (wearStateChangeListener != null) {
            // Signed test: only 0x01 to 0x7F count as worn.
            wearStateChangeListener.onWearStateChange(data[0] > 0);
        }
    }

    private void parseGoalsAchieved(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (goalsListener != null) {
            // The false flag separates this goals-listener report from the training listener's
            // goals-reached report.
            goalsListener.onGoalsAchieved(CRPGoalsType.getInstance(data[0], false));
        }
    }

    private void parseDailyGoals(byte[] data) {
        // No payload check here; GoalsParser receives whatever arrived, even an empty array.
        if (goalsListener != null) {
            goalsListener.onDailyGoals(GoalsParser.parseDailyGoals(data));
        }
    }

    private void parseTrainingDayGoals(byte[] data) {
        if (goalsListener != null) {
            goalsListener.onTrainingDayGoals(GoalsParser.parseTrainingDayGoals(data));
        }
    }

    private void parseActivityReminderDetails(byte[] data) {
        // Parsed before the listener check; a null result means nothing is reported.
        CRPActivityReminderInfo activityReminderInfo = ActivityReminderParser.parse(data);
        if (activityReminderListener != null && activityReminderInfo != null) {
            activityReminderListener.onActivityReminderDetails(activityReminderInfo);
        }
    }

    private void notifyActivityReminder() {
        if (activityReminderListener != null) {
            activityReminderListener.onActivityReminder();
        }
    }

    private void parseRestartCount(byte[] data) {
        // Needs two bytes; byte 1 is passed first and byte 0 second to form the count.
        if (restartCountCallback != null && !ByteUtils.isEmpty(data) && data.length >= 2) {
            int restartCount = ByteUtils.twoBytes2int(data[1], data[0]);
            restartCountCallback.onRestartCount(restartCount);
        }
    }

    private void parseSendCmdCount(byte[] data) {
        // Needs nine bytes: byte 0 is skipped, bytes 1 to 4 give the first count and bytes 5 to 8
        // the second.
        if (sendCmdCountCallback != null && !ByteUtils.isEmpty(data) && data.length >= 9) {
            byte[] countBytes = new byte[4];
            System.arraycopy(data, 1, countBytes, 0, 4);
            int firstCount = ByteUtils.fourBytes2long(countBytes);
            // Reusing countBytes is harmless because the first count was already converted before
            // these bytes overwrite it.
            System.arraycopy(data, 5, countBytes, 0, 4);
            int secondCount = ByteUtils.fourBytes2long(countBytes);
            sendCmdCountCallback.onSendCmdCount(firstCount, secondCount);
        }
    }

    private void notifyShutter() {
        if (shutterListener != null) {
            shutterListener.onShutter();
        }
    }

    private void parseShutterState(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (shutterListener != null) {
            // Signed test on byte 0: 0x01 to 0x7F mean on.
            shutterListener.onShutterState(data[0] > 0);
        }
    }

    private void parseSosState(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (sosStateCallback != null) {
            // Only exactly 1 means on; 0 and any other value mean off.
            sosStateCallback.onSosState(data[0] == 1);
        }
    }

    private void parseRfPower(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (rfPowerCallback != null) {
            // Byte 0 alone selects the power level.
            rfPowerCallback.onPower(CRPRFPower.getInstance(data[0]));
        }
    }

    private void parseAutoLock(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (displayListener != null) {
            // Byte 0 is passed raw, so values of 0x80 and above arrive negative.
            displayListener.onAutoLock(data[0]);
        }
    }

    private void parseBrightness(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (displayListener != null) {
            // Byte 0 is passed raw as the brightness, signed like the auto-lock value.
            displayListener.onBrightness(data[0]);
        }
    }

    private void parseSupportDisplayFeatures(byte[] data) {
        if (ByteUtils.isEmpty(data) || displayListener == null) {
            return;
        }

        List<CRPDisplayFeature> featureList = new ArrayList<>();
        // Byte 0 is skipped and each later byte becomes one feature, so [x, 2, 5] gives two
        // entries; a one-byte payload still delivers an empty list.
        for (int i = 1; i < data.length; i++) {
            featureList.add(CRPDisplayFeature.getInstance(data[i]));
        }
        displayListener.onSupportDisplayFeature(featureList);
    }

    private void parseDisplayFeatures(byte[] data) {
        if (ByteUtils.isEmpty(data) || displayListener == null) {
            return;
        }

        List<CRPDisplayFeature> featureList = new ArrayList<>();
        // Same layout as the supported-features list: byte 0 skipped, one feature per following
        // byte.
        for (int i = 1; i < data.length; i++) {
            featureList.add(CRPDisplayFeature.getInstance(data[i]));
        }
        displayListener.onDisplayFeature(featureList);
    }

    private void parseRemoteControlDetails(byte feature, byte[] data) {
        if (remoteControlDetailsListener != null && !ByteUtils.isEmpty(data) && 2 <= data.length) {
            boolean enable = data[0] == 1;
            CRPRemoteControlType remoteControlType = CRPRemoteControlType.getInstance(data[1]);
            // Feature 0x1A reports slot 0 and feature 0x28 slot 1; enable needs byte 0 to be
            // exactly 1 and byte 1 selects the control type.
            int index = feature != 0x1A ? 1 : 0;
            remoteControlDetailsListener.onRemoteControlDetails(index, enable, remoteControlType);
        }
    }

    private void parseSettingInfo(byte[] data) {
        if (settingCallback == null) {
            return;
        }

        // No payload check; SettingParser decides, and a null result is dropped.
        CRPSettingInfo settingInfo = SettingParser.parse(data);
        if (settingInfo != null) {
            settingCallback.onSetting(settingInfo);
        }
    }

    private void parseActivationState(byte[] data) {
        // Needs five bytes: byte 0 is the state and bytes 1 to 4 a time in seconds.
        if (ByteUtils.isEmpty(data) || data.length < 5 || activationStateCallback == null) {
            return;
        }

        CRPActivationState activationState = CRPActivationState.getInstance(data[0]);
        byte[] timeBytes = new byte[4];
        System.arraycopy(data, 1, timeBytes, 0, 4);
        // Multiplying by 1000L widens to long before the product is formed; 3,000,000 seconds, for
        // example, is 3,000,000,000 ms, beyond the int limit of 2,147,483,647.
        long time = TimeCommands.toGmt8Millis(ByteUtils.fourBytes2long(timeBytes) * 1000L);
        Date date = new Date(time);
        activationStateCallback.onActivationState(activationState, date);
    }

    private void parseVibrationLevel(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        if (vibrationLevelCallback != null) {
            // The level is taken from byte 1; byte 0 is not read.
            vibrationLevelCallback.onVibrationLevel(CRPVibrationLevel.getInstance(data[1]));
        }
    }

    private void parseAlarmList(byte[] data) {
        if (ByteUtils.isEmpty(data) || alarmCallback == null) {
            return;
        }

        List<CRPAlarmInfo> alarmList = AlarmParser.parse(data);
        // The parsed list is forwarded without a null check.
        alarmCallback.onAlarmList(alarmList);
    }

    private void parseCurrentPhysicalStrength(byte[] data) {
        if (physicalStrengthListener != null && !ByteUtils.isEmpty(data) && data.length >= 2) {
            // Two bytes with byte 1 passed first, divided by ten: a raw 123 becomes 12.3.
            float physicalStrength = ByteUtils.twoBytes2int(data[1], data[0]) / 10.0F;
            physicalStrengthListener.onCurrentPhysicalStrength(physicalStrength);
        }
    }

    private void parseFullDayPhysicalStrength(byte[] data) {
        if (physicalStrengthListener == null || ByteUtils.isEmpty(data)) {
            return;
        }

        // A null result from the parser is dropped.
        CRPPhysicalStrengthInfo physicalStrengthInfo = PhysicalStrengthParser.parseTiming(data);
        if (physicalStrengthInfo != null) {
            physicalStrengthListener.onFullDayPhysicalStrength(physicalStrengthInfo);
        }
    }

    private void parseGomoreVersion(byte[] data) {
        if (gomoreVersionCallback != null) {
            // An empty payload produces no callback; otherwise the whole payload is the UTF-8
            // version text.
            if (!ByteUtils.isEmpty(data)) {
                gomoreVersionCallback.onGomoreVersion(new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private void parseThreshold(byte[] data) {
        if (thresholdChangeListener == null) {
            return;
        }

        // Byte 0 selects the event: 5 is the air test finishing, 6 the wear test finishing, and 7
        // or 8 a value pair that IntPairParser must decode to a non-null array.
        switch (data[0]) {
            case 5:
                thresholdChangeListener.onAirTestComplete();
                break;
            case 6:
                thresholdChangeListener.onWearTestComplete();
                break;
            case 7:
            case 8:
                int[] threshold = IntPairParser.parseIntPair(data);
                if (threshold != null) {
                    thresholdChangeListener.onThreshold(threshold[0], threshold[1]);
                }
                break;
            default:
                break;
        }
    }

    private void parseNotWearData(byte[] data) {
        if (!ByteUtils.isEmpty(data) && testListener != null) {
            // The payload serves only as a non-empty check; the listener receives the whole
            // packetBuffer.
            testListener.onNotWearData(packetBuffer);
        }
    }

    private void parseSupportHardwareCheck(byte[] data) {
        if (hardwareCheckCallback == null || ByteUtils.isEmpty(data)) {
            return;
        }

        // Keys are byte positions and values a signed > 0 test: [1, 0, 0x81] gives {0: true, 1:
        // false, 2: false}.
        Map<Integer, Boolean> checkMap = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            checkMap.put(i, data[i] > 0);
        }
        hardwareCheckCallback.onSupportHardwareCheck(checkMap);
    }

    private void parseHardwareCheckResult(byte[] data) {
        if (hardwareCheckCallback == null || ByteUtils.isEmpty(data)) {
            return;
        }

        // Same mapping as the support check: one entry per byte, true only for 0x01 to 0x7F.
        Map<Integer, Boolean> resultMap = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            resultMap.put(i, data[i] > 0);
        }
        hardwareCheckCallback.onHardwareCheckResult(resultMap);
    }

    private void parseTest(byte[] data) {
        if (ByteUtils.isEmpty(data) || testListener == null) {
            return;
        }

        // Byte 0 selects the reply: 1 is the supported test list and 2 to 4 are test results. Both
        // parsers receive the payload and the full packet, and a null test result is dropped.
        switch (data[0]) {
            case 1:
                CRPSupportTestInfo supportTestInfo = SelfTestParser.parseSupportInfo(data, packetBuffer);
                testListener.onSupportTestList(supportTestInfo);
                break;
            case 2:
            case 3:
            case 4:
                CRPTestResultInfo testResultInfo = SelfTestParser.parseTestResult(data, packetBuffer);
                if (testResultInfo != null) {
                    testListener.onTestResult(testResultInfo);
                }
                break;
            default:
                break;
        }
    }

    private void parseSarCalibrationSuccess(byte[] data) {
        if (calibrationCallback == null || ByteUtils.isEmpty(data)) {
            return;
        }

        // Success if any byte is not 0xFF (-1 as signed): [0xFF, 0xFF, 0x00] gives true, all 0xFF
        // gives false.
        boolean success = false;
        for (byte value : data) {
            if (value != -1) {
                success = true;
            }
        }
        calibrationCallback.onSARCalibrationSuccess(success);
    }

    private void parseSarCalibrationState(byte[] data) {
        // Only payloads of exactly 8 bytes are judged.
        if (calibrationStateCallback == null || data.length != 8) {
            return;
        }

        // Reports true at the first byte whose byte2int value is not 255, and false once all eight
        // equal 255.
        for (byte value : data) {
            if (ByteUtils.byte2int(value) != 255) {
                calibrationStateCallback.onSARCalibrationState(true);
                return;
            }
        }
        calibrationStateCallback.onSARCalibrationState(false);
    }

    private void parseLightLeakage(byte[] data) {
        if (ByteUtils.isEmpty(data)) {
            return;
        }

        // Bytes after byte 0 decide: calibrated when any is not 0xFF. A one-byte payload leaves
        // calibrated false.
        boolean calibrated = false;
        for (int i = 1; i < data.length; i++) {
            if (data[i] != -1) {
                calibrated = true;
                break;
            }
        }

        // Byte 0 picks the receiver: 0 goes to the calibration result callback and 1 to the
        // calibration state callback; other values are ignored.
        switch (data[0]) {
            case 0:
                if (calibrationCallback != null) {
                    calibrationCallback.onLightLeakageCalibrationSuccess(calibrated);
                }
                break;
            case 1:
                if (calibrationStateCallback != null) {
                    calibrationStateCallback.onLightLeakageCalibrationState(calibrated);
                }
                break;
            default:
                break;
        }
    }

    private void parseStreamSwitch(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        if (ByteUtils.isEmpty(data)) {
            return;
        }

        // Only exactly 1 enables; features 6 and 7 both end up here.
        boolean enable = data[0] == 1;
        recordingListener.onStreamSwitchState(enable);
        BleLog.i("Recording parseRecordingStreamSwitchState: enable=" + enable);
    }

    private void parseRecordingDelete(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        // Needs 16 bytes: byte 0 is the result and bytes 1 to 15 the file name.
        if (data.length < 16) {
            return;
        }

        boolean isSuccess = data[0] == 1;
        byte[] filenameBytes = new byte[15];
        System.arraycopy(data, 1, filenameBytes, 0, 15);

        String filename;
        // A name of all 0xFF bytes is reported as "ALL" instead of being decoded.
        if (isAllDeleted(filenameBytes)) {
            filename = "ALL";
        } else {
            filename = RecordingParser.decodeName(filenameBytes);
        }
        recordingListener.onDeleteResult(isSuccess, filename);

        BleLog.i("Recording parseRecordingDeleteResult: success=" + isSuccess + ", filename=" + filename);
    }

    /**
     * True only when all 15 bytes are 0xFF; the loop stops at the first other byte.
     */
    private boolean isAllDeleted(byte[] filenameBytes) {
        boolean isAllDeleted = true;
        for (byte filenameByte : filenameBytes) {
            if (filenameByte != (byte) 0xFF) {
                isAllDeleted = false;
                break;
            }
        }
        return isAllDeleted;
    }

    private void parseRecordingTransfer(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        // Byte 0 is the opcode. 0 goes to the recording listener and 1 to 3 to
        // RecordingDownloader; other opcodes are ignored.
        byte opcode = data[0];
        RecordingDownloader downloader = RecordingDownloader.getInstance();

        switch (opcode) {
            case 0: // 0x00: 查询传输状态响应
                // isTransferring needs byte 1 to be exactly 1; the name is decoded from byte 2 on,
                // and the listener is optional.
                if (data.length >= 2) {
                    boolean isTransferring = data[1] == 1;
                    String filename = RecordingParser.decodeNameAt(data, 2);
                    BleLog.i("Recording parseRecordingFileTrans: queryState, isTransferring=" + isTransferring + ", filename=" + filename);
                    if (recordingListener != null) {
                        recordingListener.onTransState(isTransferring, filename);
                    }
                }
                break;
            case 1: // 0x01: 开始传输 - 收到文件大小
                // Bytes 1 to 4 hold the file size and the name starts at byte 5; the downloader
                // takes both whether or not a listener is set.
                if (data.length >= 5) {
                    byte[] sizeBytes = new byte[4];
                    System.arraycopy(data, 1, sizeBytes, 0, 4);
                    long fileSize = ByteUtils.fourBytes2long(sizeBytes);
                    String filename = RecordingParser.decodeNameAt(data, 5);
                    downloader.onFileSizeReceived(fileSize, filename);
                }
                break;
            case 2: // 0x02: 数据分包发送信息
                // Bytes 1 to 4 give the packet serial and the name starts at byte 5.
                if (data.length >= 5) {
                    byte[] serialBytes = new byte[4];
                    System.arraycopy(data, 1, serialBytes, 0, 4);
                    int serial = ByteUtils.fourBytes2long(serialBytes);
                    String filename = RecordingParser.decodeNameAt(data, 5);
                    downloader.onDataPacketInfoReceived(serial, filename);
                }
                break;
            case 3: // 0x03: 结束传输通知
                // The result is a signed test on byte 1, so 0x80 and above count as failure; the
                // name starts at byte 2.
                if (data.length >= 3) {
                    boolean result = data[1] > 0;
                    String filename = RecordingParser.decodeNameAt(data, 2);
                    downloader.onTransEndResponse(result, filename);
                }
                break;
        }
    }

    private void parseRecordingStream(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        if (ByteUtils.isEmpty(data)) {
            return;
        }

        // The payload is handed over unparsed; only non-empty payloads reach the listener.
        recordingListener.onRecordingStream(data);
        BleLog.i("Recording parseRecordingStream: data length=" + data.length);
    }

    private void parseRecordingFileList(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        RecordingParser.FileListResult fileListResult = RecordingParser.parseFileList(data);
        // The list is delivered only when the parse result reports zero remaining; a result with
        // entries still remaining, or a null result, gives no callback here.
        if (fileListResult != null && fileListResult.getRemaining() == 0) {
            recordingListener.onRecordingFileList(fileListResult.getFiles());
        }
    }

    private void parseRecordingConfig(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        // A null result from parseConfig is dropped.
        CRPRecordingConfigInfo configInfo = RecordingParser.parseConfig(data);
        if (configInfo != null) {
            recordingListener.onRecordingLimitChanged(configInfo);
        }
    }

    private void parseRecordingState(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        // A null result from parseState is dropped.
        CRPRecordingStateInfo stateInfo = RecordingParser.parseState(data);
        if (stateInfo != null) {
            recordingListener.onRecordingStateChanged(stateInfo);
        }
    }

    private void parseRecordingStorage(byte[] data) {
        if (recordingListener == null) {
            return;
        }

        // A null result from parseStorageInfo is dropped.
        CRPRecordingStorageInfo storageInfo = RecordingParser.parseStorageInfo(data);
        if (storageInfo != null) {
            recordingListener.onRecordingStorageInfo(storageInfo);
        }
    }

    private void parseRecordingData(byte feature, byte[] data) {
        // Logged before the empty check, so empty payloads are logged too before being ignored.
        BleLog.i("Recording parseRecordingData: subCmd=0x" + Integer.toHexString(feature) + ", data=" + ByteUtils.byte2hex(data));
        if (data == null || data.length == 0) {
            return;
        }

        switch (feature) {
            case 0:
                parseRecordingState(data);
                break;
            case 2:
                parseRecordingStorage(data);
                break;
            case 3:
                parseRecordingFileList(data);
                break;
            case 4:
                parseRecordingDelete(data);
                break;
            case 5:
                parseRecordingTransfer(data);
                break;
            // Both features are read by one handler, which reports only whether byte 0 is 1.
            case 6:
            case 7:
                parseStreamSwitch(data);
                break;
            case 8:
                parseRecordingStream(data);
                break;
            case 9:
                parseRecordingConfig(data);
                break;
            default:
                break;
        }
    }

    /******************************** 监听器设置 ********************************************/

    public void setActivationStateCallback(CRPActivationStateCallback callback) {
        // Each setter replaces the previous receiver, and passing null turns that kind of report
        // off, since the handlers test their receiver for null.
        activationStateCallback = callback;
    }

    public void setAlarmCallback(CRPAlarmCallback callback) {
        alarmCallback = callback;
    }

    public void setCalibrationCallback(CRPCalibrationCallback callback) {
        calibrationCallback = callback;
    }

    public void setCalibrationStateCallback(CRPCalibrationStateCallback callback) {
        calibrationStateCallback = callback;
    }

    public void setDeviceSNCallback(CRPDeviceSNCallback callback) {
        deviceSNCallback = callback;
    }

    public void setFirmwareHashCallback(CRPFirmwareHashCallback callback) {
        firmwareHashCallback = callback;
    }

    public void setFirmwareVersionCallback(CRPFirmwareVersionCallback callback) {
        firmwareVersionCallback = callback;
    }

    public void setGomoreLogCallback(CRPGomoreLogCallback callback) {
        gomoreLogCallback = callback;
    }

    public void setGomoreVersionCallback(CRPGomoreVersionCallback callback) {
        gomoreVersionCallback = callback;
    }

    public void setHardwareCheckCallback(CRPHardwareCheckCallback callback) {
        hardwareCheckCallback = callback;
    }

    public void setHeartRateAlertCallback(CRPHeartRateAlertCallback callback) {
        heartRateAlertCallback = callback;
    }

    public void setMeasureStateCallback(CRPMeasureStateCallback callback) {
        measureStateCallback = callback;
    }

    public void setMessageCallback(CRPMessageCallback callback) {
        messageCallback = callback;
    }

    public void setPINCodeCallback(CRPPINCodeCallback callback) {
        pinCodeCallback = callback;
    }

    public void setRFPowerCallback(CRPRFPowerCallback callback) {
        rfPowerCallback = callback;
    }

    public void setReadBookModeCallback(CRPReadBookModeCallback callback) {
        readBookModeCallback = callback;
    }

    public void setRestartCountCallback(CRPRestartCountCallback callback) {
        restartCountCallback = callback;
    }

    public void setSendCmdCountCallback(CRPSendCmdCountCallback callback) {
        sendCmdCountCallback = callback;
    }

    public void setSettingCallback(CRPSettingCallback callback) {
        settingCallback = callback;
    }

    public void setSosStateCallback(CRPSosStateCallback callback) {
        sosStateCallback = callback;
    }

    public void setVibrationLevelCallback(CRPVibrationLevelCallback callback) {
        vibrationLevelCallback = callback;
    }

    public void setActionDetailsListener(CRPActionDetailsListener listener) {
        actionDetailsListener = listener;
    }

    public void setActivityReminderListener(CRPActivityReminderListener listener) {
        activityReminderListener = listener;
    }

    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener listener) {
        bloodOxygenChangeListener = listener;
    }

    public void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
        bloodPressureChangeListener = listener;
    }

    public void setDeviceInfoListener(CRPDeviceInfoListener listener) {
        deviceInfoListener = listener;
    }

    public void setDeviceVoltageListener(CRPDeviceVoltageListener listener) {
        deviceVoltageListener = listener;
    }

    public void setDisplayListener(CRPDisplayListener listener) {
        displayListener = listener;
    }

    public void setGoalsListener(CRPGoalsListener listener) {
        goalsListener = listener;
    }

    public void setGomoreListener(CRPGomoreListener listener) {
        gomoreListener = listener;
    }

    public void setHeartRateChangeListener(CRPHeartRateChangeListener listener) {
        heartRateChangeListener = listener;
    }

    public void setHrvChangeListener(CRPHrvChangeListener listener) {
        hrvChangeListener = listener;
    }

    public void setPhysicalStrengthListener(CRPPhysicalStrengthListener listener) {
        physicalStrengthListener = listener;
    }

    public void setRecordingListener(CRPRecordingListener listener) {
        recordingListener = listener;
    }

    public void setRemoteControlDetailsListener(CRPRemoteControlDetailsListener listener) {
        remoteControlDetailsListener = listener;
    }

    public void setShutterListener(CRPShutterListener listener) {
        shutterListener = listener;
    }

    public void setSleepChangeListener(CRPSleepChangeListener listener) {
        sleepChangeListener = listener;
    }

    public void setSleepStateListener(CRPSleepStateListener listener) {
        sleepStateListener = listener;
    }

    public void setStepsChangeListener(CRPStepsChangeListener listener) {
        stepsChangeListener = listener;
    }

    public void setStressChangeListener(CRPStressChangeListener listener) {
        stressChangeListener = listener;
    }

    public void setTempChangeListener(CRPTempChangeListener listener) {
        tempChangeListener = listener;
    }

    public void setTestListener(CRPTestListener listener) {
        testListener = listener;
    }

    public void setThresholdChangeListener(CRPThresholdChangeListener listener) {
        thresholdChangeListener = listener;
    }

    public void setTrainingChangeListener(CRPTrainingChangeListener listener) {
        trainingChangeListener = listener;
    }

    public void setUserIdBoundListener(CRPUserIdBoundListener listener) {
        userIdBoundListener = listener;
    }

    public void setWearStateChangeListener(CRPWearStateChangeListener listener) {
        wearStateChangeListener = listener;
    }
}

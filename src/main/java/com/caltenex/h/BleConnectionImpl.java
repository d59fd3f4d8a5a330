/*
 * Maps each call of the device connection API onto one of a few paths. Most build a command byte
 * array with a static builder and queue it on the shared write proxy, through insertBleMessage
 * (via sendRawMessage), insertNotificationMessage or insertShutterMessage. Others read through the
 * steps proxy, call the Android BluetoothGatt held by ConnectionManager, or hand off to the OTA,
 * download and firmware-picker singletons. Queries that take a callback store it before queuing
 * their request. bindManager must run before any call that touches the manager, the steps proxy or
 * the notify dispatcher; the write-proxy and singleton paths work without it.
 */
package com.caltenex.h;

import android.bluetooth.BluetoothGatt;

import com.caltenex.ble.conn.CRPBleConnection;
import com.caltenex.ble.conn.bean.CRPActivityReminderInfo;
import com.caltenex.ble.conn.bean.CRPAlarmInfo;
import com.caltenex.ble.conn.bean.CRPDailyGoalsInfo;
import com.caltenex.ble.conn.bean.CRPSettingInfo;
import com.caltenex.ble.conn.bean.CRPTrainingDayGoalsInfo;
import com.caltenex.ble.conn.bean.CRPTrainingGoalsInfo;
import com.caltenex.ble.conn.bean.CRPUserInfo;
import com.caltenex.ble.conn.callback.CRPActivationStateCallback;
import com.caltenex.ble.conn.callback.CRPAlarmCallback;
import com.caltenex.ble.conn.callback.CRPBootLoaderCallback;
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
import com.caltenex.ble.conn.callback.CRPNewFirmwareVersionCallback;
import com.caltenex.ble.conn.callback.CRPOtaStateCallback;
import com.caltenex.ble.conn.callback.CRPPINCodeCallback;
import com.caltenex.ble.conn.callback.CRPRFPowerCallback;
import com.caltenex.ble.conn.callback.CRPReadBookModeCallback;
import com.caltenex.ble.conn.callback.CRPRemoteControlStateCallback;
import com.caltenex.ble.conn.callback.CRPRestartCountCallback;
import com.caltenex.ble.conn.callback.CRPSendCmdCountCallback;
import com.caltenex.ble.conn.callback.CRPSettingCallback;
import com.caltenex.ble.conn.callback.CRPShutDownCallback;
import com.caltenex.ble.conn.callback.CRPSosStateCallback;
import com.caltenex.ble.conn.callback.CRPVibrationLevelCallback;
import com.caltenex.ble.conn.listener.CRPActionDetailsListener;
import com.caltenex.ble.conn.listener.CRPActivityReminderListener;
import com.caltenex.ble.conn.listener.CRPBatteryListener;
import com.caltenex.ble.conn.listener.CRPBleConnectionStateListener;
import com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener;
import com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener;
import com.caltenex.ble.conn.listener.CRPDeviceInfoListener;
import com.caltenex.ble.conn.listener.CRPDeviceRssiListener;
import com.caltenex.ble.conn.listener.CRPDeviceVoltageListener;
import com.caltenex.ble.conn.listener.CRPDisplayListener;
import com.caltenex.ble.conn.listener.CRPGoalsListener;
import com.caltenex.ble.conn.listener.CRPGomoreListener;
import com.caltenex.ble.conn.listener.CRPHeartRateChangeListener;
import com.caltenex.ble.conn.listener.CRPHrvChangeListener;
import com.caltenex.ble.conn.listener.CRPOtaListener;
import com.caltenex.ble.conn.listener.CRPPhysicalStrengthListener;
import com.caltenex.ble.conn.listener.CRPRecordingListener;
import com.caltenex.ble.conn.listener.CRPRecordingTransListener;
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
import com.caltenex.ble.conn.proxy.BleWriteCharacteristicProxy;
import com.caltenex.ble.conn.proxy.StepsProxy;
import com.caltenex.ble.conn.queue.BleMessageQueueManage;
import com.caltenex.ble.conn.type.CRPActivationState;
import com.caltenex.ble.conn.type.CRPDisplayFeature;
import com.caltenex.ble.conn.type.CRPFirmwareCheckType;
import com.caltenex.ble.conn.type.CRPHistoryDay;
import com.caltenex.ble.conn.type.CRPOtaMcu;
import com.caltenex.ble.conn.type.CRPRFPower;
import com.caltenex.ble.conn.type.CRPReadBookMode;
import com.caltenex.ble.conn.type.CRPRemoteControlType;
import com.caltenex.ble.conn.type.CRPTrainingState;
import com.caltenex.ble.conn.type.CRPVibrationLevel;
import com.caltenex.callback.OtaCallbackManager;
import com.caltenex.command.ActivityReminderCommands;
import com.caltenex.command.AlarmCommands;
import com.caltenex.command.HeartRateCommands;
import com.caltenex.command.StressCommands;
import com.caltenex.command.DeviceCommands;
import com.caltenex.command.DisplayCommands;
import com.caltenex.command.BloodOxygenCommands;
import com.caltenex.command.GoalCommands;
import com.caltenex.command.TrainingCommands;
import com.caltenex.command.MessageCommands;
import com.caltenex.command.VoltageCommands;
import com.caltenex.command.SleepCommands;
import com.caltenex.command.UserIdCommands;
import com.caltenex.command.PhysicalStrengthCommands;
import com.caltenex.command.ActionDetailsCommands;
import com.caltenex.command.HeartRateAlertCommands;
import com.caltenex.command.StepsCommands;
import com.caltenex.command.PinCodeCommands;
import com.caltenex.command.ReadBookCommands;
import com.caltenex.command.RecordingCommands;
import com.caltenex.command.TempCommands;
import com.caltenex.command.RemoteControlCommands;
import com.caltenex.command.ActivationCommands;
import com.caltenex.command.ShutterCommands;
import com.caltenex.command.SettingCommands;
import com.caltenex.command.HrvCommands;
import com.caltenex.command.ThresholdCommands;
import com.caltenex.command.GomoreCommands;
import com.caltenex.command.TimeCommands;
import com.caltenex.command.BloodPressureCommands;
import com.caltenex.command.UserInfoCommands;
import com.caltenex.command.VibrationCommands;
import com.caltenex.command.SosCommands;
import com.caltenex.history.RecordingParser;
import com.caltenex.history.SelfTestParser;
import com.caltenex.connection.ConnectionManager;
import com.caltenex.notify.BleGattHelper;
import com.caltenex.notify.BleNotifyDispatcher;
import com.caltenex.battery.BatteryManager;
import com.caltenex.transfer.RecordingDownloader;
import com.caltenex.ota.OtaController;
import com.caltenex.firmware.OtaFilePicker;

import java.io.File;
import java.util.List;

/**
 * Implements CRPBleConnection by building a command with a command class and handing it to the
 * write proxy, or by forwarding to a singleton (OTA controller, recording downloader, firmware
 * picker). Callbacks and listeners are stored in callbackRegistry, the write proxy,
 * OtaCallbackManager or BatteryManager, and each stays until the next call that sets the same
 * slot.
 */
public class BleConnectionImpl implements CRPBleConnection {

    /**
     * Fetched once at construction and never reassigned, so every method that only goes through
     * sendRawMessage or writeProxy works before bindManager runs.
     */
    private final BleWriteCharacteristicProxy writeProxy = BleWriteCharacteristicProxy.getInstance();
    /**
     * Set only by bindManager; used only by setConnectionStateListener and setDeviceRssiListener,
     * so those two listeners live on the manager object rather than on the notify dispatcher.
     */
    private BleConnectionManage manager;
    /**
     * Cached from the manager at bind time; queryBattery, queryCurrentSteps and
     * setStepsChangeListener use this copy, not a fresh lookup on the manager.
     */
    private StepsProxy stepsProxy;
    /**
     * The notify dispatcher taken from the manager at bind time, and the holder for most callbacks
     * and listeners here. If a later bindManager returns a different dispatcher, listeners set
     * before it stay on the old object.
     */
    private BleNotifyDispatcher callbackRegistry;

    @Override
    public void abortOta() {
        // Uses the same OtaController singleton that both startOta overloads start, so it cancels
        // an update begun by either one.
        OtaController.getInstance().cancel();
    }

    @Override
    public void calculateThreshold() {
        // Takes no callback; like startAirThreshold and startWearThreshold it only queues a fixed
        // command through sendRawMessage.
        sendRawMessage(ThresholdCommands.buildCalculateThreshold());
    }

    @Override
    public void cancelDownload() {
        // Acts on the same RecordingDownloader singleton that downloadRecordingFile starts, so it
        // targets the download begun there.
        RecordingDownloader.getInstance().cancel();
    }

    @Override
    public void checkFirmwareVersion(CRPNewFirmwareVersionCallback newFirmwareVersionCallback,
                                     String firmwareVersion,
                                     CRPFirmwareCheckType firmwareCheckType) {
        // The picker takes the arguments in a different order from this method: version first,
        // then check type, then callback last.
        OtaFilePicker.getInstance().checkFirmwareVersion(firmwareVersion, firmwareCheckType, newFirmwareVersionCallback);
    }

    @Override
    public void checkUserId(String userId) {
        // Goes through insertBleMessage, while deleteUserId uses insertNotificationMessage, so the
        // two user-id commands reach the write proxy by different entry points.
        sendRawMessage(UserIdCommands.buildCheckUserId(userId));
    }

    @Override
    public void clearDeviceData() {
        // Built by PinCodeCommands, the same builder behind the PIN methods, but no PIN callback
        // is set here, so the slot keeps whatever the last PIN call stored.
        sendRawMessage(PinCodeCommands.clearDeviceData());
    }

    @Override
    public void clearDeviceInfo(CRPDeviceInfoListener deviceInfoListener) {
        // Writes the same slot as setDeviceInfoListener, so calling this replaces any listener
        // installed there earlier.
        callbackRegistry.setDeviceInfoListener(deviceInfoListener);
        // Queued through insertNotificationMessage, not sendRawMessage, unlike the plain query and
        // set commands.
        writeProxy.insertNotificationMessage(SettingCommands.buildClearDeviceInfo());
    }

    @Override
    public void close() {
        // Takes the GATT from the ConnectionManager singleton rather than from the bound manager,
        // so it does not depend on bindManager.
        BleGattHelper.disconnect(ConnectionManager.getInstance().getGatt());
    }

    @Override
    public boolean connect() {
        BluetoothGatt bluetoothGatt = ConnectionManager.getInstance().getGatt();
        // With no GATT object there is nothing to reconnect, so it reports failure without trying.
        if (bluetoothGatt == null) {
            return false;
        }

        // Returns BluetoothGatt.connect(), which reports whether the reconnect attempt was
        // started, not whether the link is up yet.
        return bluetoothGatt.connect();
    }

    @Override
    public void deleteAlarm(byte alarmId) {
        // The alarm id byte is passed to the builder unchanged; no range check happens here.
        sendRawMessage(AlarmCommands.buildDeleteAlarm(alarmId));
    }

    @Override
    public void deleteAllAlarm() {
        // One command clears every alarm instead of sending deleteAlarm per id.
        sendRawMessage(AlarmCommands.buildClearAlarms());
    }

    @Override
    public void deleteAllRecordingFiles() {
        // No callback is taken; contrast deleteRecordingFile, which names a single file.
        sendRawMessage(RecordingCommands.deleteAllFiles());
    }

    @Override
    public void deletePINCode(CRPPINCodeCallback pinCodeCallback) {
        // deletePINCode, queryPINCode and sendPINCode all fill this one slot, so the callback from
        // the most recent of the three replaces earlier ones.
        callbackRegistry.setPINCodeCallback(pinCodeCallback);
        sendRawMessage(PinCodeCommands.deletePinCode());
    }

    @Override
    public void deleteRecordingFile(String filename) {
        // The filename string goes to the builder unchecked; null or empty handling, if any, is
        // left to RecordingCommands.
        sendRawMessage(RecordingCommands.deleteFile(filename));
    }

    @Override
    public void deleteUserId(String userId) {
        // Uses insertNotificationMessage, while checkUserId and queryUserIdBound use
        // sendRawMessage.
        writeProxy.insertNotificationMessage(UserIdCommands.buildDeleteUserId(userId));
    }

    @Override
    public void disableTimingBloodOxygen() {
        // Disabling is the enable builder with 0, so enableTimingBloodOxygen(0) queues the same
        // bytes as this method.
        sendRawMessage(BloodOxygenCommands.buildSetTimingBloodOxygen(0));
    }

    @Override
    public void disableTimingHeartRate() {
        // Same builder as enableTimingHeartRate with value 0; the two methods differ only in that
        // argument.
        sendRawMessage(HeartRateCommands.setTimingHeartRate(0));
    }

    @Override
    public void disableTimingHrv() {
        // HRV follows the same pattern: off is setTimingHrv(0).
        sendRawMessage(HrvCommands.setTimingHrv(0));
    }

    @Override
    public void disableTimingStress() {
        // Stress follows the same pattern: off is setTimingStress(0).
        sendRawMessage(StressCommands.setTimingStress(0));
    }

    @Override
    public void disableTimingTemp() {
        // Temperature timing takes a boolean instead of an int, so there is no interval value
        // here; enableTimingTemp passes true to the same builder.
        sendRawMessage(TempCommands.setTimingTemp(false));
    }

    @Override
    public void downloadRecordingFile(String filename, CRPRecordingTransListener recordingTransListener) {
        // The listener goes straight to the downloader singleton and is not stored in
        // callbackRegistry, so it works before bindManager.
        RecordingDownloader.getInstance().startDownload(filename, recordingTransListener);
    }

    @Override
    public void enabelShutter(boolean enabel) {
        // The only method that uses insertShutterMessage; shutter on and off both go through it.
        writeProxy.insertShutterMessage(ShutterCommands.enableShutter(enabel));
    }

    @Override
    public void enableRecordingStream(boolean enable) {
        // The boolean is passed through; queryRecordingStreamState reads the same setting back.
        sendRawMessage(RecordingCommands.setStreamSwitch(enable));
    }

    @Override
    public void enableSos(boolean enabled) {
        // The same builder handles both states; querySosState reads the result through the SOS
        // callback slot.
        sendRawMessage(SosCommands.enableSos(enabled));
    }

    @Override
    public void enableTimingBloodOxygen(int value) {
        // The value reaches the builder without a range check; 0 here matches
        // disableTimingBloodOxygen.
        sendRawMessage(BloodOxygenCommands.buildSetTimingBloodOxygen(value));
    }

    @Override
    public void enableTimingHeartRate(int value) {
        // Value passed unchanged; enableTimingHeartRate(0) is identical to
        // disableTimingHeartRate().
        sendRawMessage(HeartRateCommands.setTimingHeartRate(value));
    }

    @Override
    public void enableTimingHrv(int value) {
        // Value passed unchanged; 0 matches disableTimingHrv.
        sendRawMessage(HrvCommands.setTimingHrv(value));
    }

    @Override
    public void enableTimingStress(int value) {
        // Value passed unchanged; 0 matches disableTimingStress.
        sendRawMessage(StressCommands.setTimingStress(value));
    }

    @Override
    public void enableTimingTemp() {
        // Takes no interval, unlike the other timing enables.
        sendRawMessage(TempCommands.setTimingTemp(true));
    }

    @Override
    public void pauseRecording() {
        // startRecording, pauseRecording and stopRecording send one builder with the state bytes
        // 1, 2 and 0 respectively.
        sendRawMessage(RecordingCommands.sendRecordingState((byte) 2));
    }

    @Override
    public void queryActionDetails(CRPHistoryDay historyDay) {
        // A null day returns without queuing anything and without signalling the caller.
        if (historyDay == null) {
            return;
        }
        // The second byte is a fixed 0, the same as in the timing heart-rate, HRV, stress,
        // blood-oxygen and temperature history queries.
        sendRawMessage(ActionDetailsCommands.buildQueryActionDetails(historyDay.getValue(), (byte) 0));
    }

    @Override
    public void queryActivationState(CRPActivationStateCallback activationStateCallback) {
        // The callback is stored before the request is queued, so it is in place by the time any
        // reply can be handled.
        callbackRegistry.setActivationStateCallback(activationStateCallback);
        sendRawMessage(ActivationCommands.queryActivationState());
    }

    @Override
    public void queryActivityReminder() {
        sendRawMessage(ActivityReminderCommands.buildQueryActivityReminder());
    }

    @Override
    public void queryAllAlarm(CRPAlarmCallback alarmCallback) {
        // Stored before the query is queued, in a slot that only this method fills in this class.
        callbackRegistry.setAlarmCallback(alarmCallback);
        sendRawMessage(AlarmCommands.buildQueryAlarms());
    }

    @Override
    public void queryAutoLock() {
        sendRawMessage(DisplayCommands.buildQueryAutoLock());
    }

    @Override
    public void queryBattery() {
        // Reads through stepsProxy instead of the write proxy, so it throws NullPointerException
        // before bindManager.
        stepsProxy.requestBattery();
    }

    @Override
    public void queryBootLoaderState(CRPBootLoaderCallback bootLoaderCallback) {
        // Held by OtaCallbackManager rather than callbackRegistry, so this works before
        // bindManager.
        OtaCallbackManager.getInstance().setBootLoaderCallback(bootLoaderCallback);
        // Sent through insertNotificationMessage, unlike queryOtaState, which uses sendRawMessage.
        writeProxy.insertNotificationMessage(SettingCommands.buildQueryBootLoaderState());
    }

    @Override
    public void queryBrightness() {
        sendRawMessage(DisplayCommands.buildQueryBrightness());
    }

    @Override
    public void queryCurrentPhysicalStrength() {
        sendRawMessage(PhysicalStrengthCommands.queryCurrentPhysicalStrength());
    }

    @Override
    public void queryCurrentSteps() {
        // Reads through stepsProxy instead of the write proxy, so it throws NullPointerException
        // before bindManager.
        stepsProxy.requestSteps();
    }

    @Override
    public void queryDailyGoals() {
        sendRawMessage(GoalCommands.queryDailyGoals());
    }

    @Override
    public void queryDailyTraining(int dayLimit) {
        // dayLimit is passed on unchecked, as in queryTraining.
        sendRawMessage(TrainingCommands.buildQueryDailyTraining(dayLimit));
    }

    @Override
    public void queryDeviceInfo() {
        sendRawMessage(SettingCommands.buildQueryDeviceInfo());
    }

    @Override
    public void queryDeviceSN(CRPDeviceSNCallback deviceSNCallback) {
        // The SN callback is stored first; sendDeviceSN takes no callback and leaves this slot as
        // it is.
        callbackRegistry.setDeviceSNCallback(deviceSNCallback);
        sendRawMessage(SettingCommands.buildQueryDeviceSN());
    }

    @Override
    public void queryDisplayFeature() {
        sendRawMessage(DisplayCommands.buildQueryDisplayFeature());
    }

    @Override
    public void queryFirmwareHash(CRPFirmwareHashCallback firmwareHashCallback) {
        // Stored before the hash query is queued.
        callbackRegistry.setFirmwareHashCallback(firmwareHashCallback);
        sendRawMessage(SettingCommands.buildQueryFirmwareHash());
    }

    @Override
    public void queryFirmwareVersion(CRPFirmwareVersionCallback firmwareVersionCallback) {
        // Stored before the version query is queued; checkFirmwareVersion uses a separate callback
        // handed to the picker instead.
        callbackRegistry.setFirmwareVersionCallback(firmwareVersionCallback);
        sendRawMessage(SettingCommands.buildQueryFirmwareVersion());
    }

    @Override
    public void queryFullDayPhysicalStrength(CRPHistoryDay day) {
        // day must be non-null: getValue() is called on it directly, with no early return like the
        // other history queries.
        sendRawMessage(PhysicalStrengthCommands.queryFullDayPhysicalStrength(day.getValue(), (byte) 0));
    }

    @Override
    public void queryGomoreEUID() {
        sendRawMessage(GomoreCommands.queryGomoreEUID());
    }

    @Override
    public void queryGomoreLog(CRPGomoreLogCallback gomoreLogCallback) {
        // The log query comes from DeviceCommands while the version query comes from
        // GomoreCommands; each has its own callback slot.
        callbackRegistry.setGomoreLogCallback(gomoreLogCallback);
        sendRawMessage(DeviceCommands.queryGomoreLog());
    }

    @Override
    public void queryGomoreVersion(CRPGomoreVersionCallback gomoreVersionCallback) {
        callbackRegistry.setGomoreVersionCallback(gomoreVersionCallback);
        sendRawMessage(GomoreCommands.queryGomoreVersion());
    }

    @Override
    public void queryHardwareCheckResult() {
        sendRawMessage(SettingCommands.buildQueryHardwareCheckResult());
    }

    @Override
    public void queryHeartRateAlert(CRPHeartRateAlertCallback heartRateAlertCallback) {
        // sendHeartRateAlert takes no callback, so only this method fills the slot.
        callbackRegistry.setHeartRateAlertCallback(heartRateAlertCallback);
        sendRawMessage(HeartRateAlertCommands.queryHeartRateAlert());
    }

    @Override
    public void queryHistoryBloodOxygen() {
        sendRawMessage(BloodOxygenCommands.buildQueryHistoryBloodOxygen());
    }

    @Override
    public void queryHistoryDailyTraining() {
        sendRawMessage(TrainingCommands.buildQueryHistoryDailyTraining());
    }

    @Override
    public void queryHistoryHeartRate() {
        sendRawMessage(HeartRateCommands.queryHistoryHeartRate());
    }

    @Override
    public void queryHistoryHrv() {
        sendRawMessage(HrvCommands.queryHistoryHrv());
    }

    @Override
    public void queryHistorySleep(CRPHistoryDay day) {
        // A null day returns silently; the same guard appears in the steps, temperature, action
        // and timing history queries.
        if (day == null) {
            return;
        }
        // The whole CRPHistoryDay is passed to the builder, whereas the steps queries pass
        // day.getValue().
        sendRawMessage(SleepCommands.queryHistorySleep(day));
    }

    @Override
    public void queryHistorySleepList() {
        sendRawMessage(SleepCommands.queryHistorySleepList());
    }

    @Override
    public void queryHistorySteps(CRPHistoryDay day) {
        if (day == null) {
            return;
        }
        // Only the day's getValue() reaches the builder.
        sendRawMessage(StepsCommands.queryHistorySteps(day.getValue()));
    }

    @Override
    public void queryHistoryStepsDetails(CRPHistoryDay day) {
        if (day == null) {
            return;
        }
        // Same guard and value as queryHistorySteps, sent through a different builder.
        sendRawMessage(StepsCommands.queryHistoryStepsDetails(day.getValue()));
    }

    @Override
    public void queryHistoryStress() {
        sendRawMessage(StressCommands.queryHistoryStress());
    }

    @Override
    public void queryHistoryTemp(CRPHistoryDay historyDay) {
        if (historyDay == null) {
            return;
        }
        // Fixed second byte 0, matching the other per-day history queries.
        sendRawMessage(TempCommands.queryHistoryTemp(historyDay.getValue(), (byte) 0));
    }

    @Override
    public void queryHistoryTimingBloodOxygen(CRPHistoryDay day) {
        if (day == null) {
            return;
        }
        // Null day is skipped; otherwise getValue() plus a fixed 0 byte.
        sendRawMessage(BloodOxygenCommands.buildQueryHistoryTimingBloodOxygen(day.getValue(), (byte) 0));
    }

    @Override
    public void queryHistoryTimingHeartRate(CRPHistoryDay day) {
        if (day == null) {
            return;
        }
        // Same shape as queryHistoryTimingBloodOxygen, built by HeartRateCommands.
        sendRawMessage(HeartRateCommands.queryHistoryTimingHeartRate(day.getValue(), (byte) 0));
    }

    @Override
    public void queryHistoryTimingHrv(CRPHistoryDay day) {
        if (day == null) {
            return;
        }
        // Same shape again, built by HrvCommands.
        sendRawMessage(HrvCommands.queryHistoryTimingHrv(day.getValue(), (byte) 0));
    }

    @Override
    public void queryHistoryTimingStress(CRPHistoryDay day) {
        // There is no null guard here, so day must be non-null or getValue() throws.
        sendRawMessage(StressCommands.queryHistoryTimingStress(day.getValue(), (byte) 0));
    }

    @Override
    public void queryHistoryTraining() {
        sendRawMessage(TrainingCommands.buildQueryHistoryTraining());
    }

    @Override
    public void queryHistoryVoltage(CRPHistoryDay day) {
        // The day object goes to the builder unchecked; any null handling is up to
        // VoltageCommands.
        sendRawMessage(VoltageCommands.buildQueryHistoryVoltage(day));
    }

    @Override
    public void queryMeasureState(CRPMeasureStateCallback measureStateCallback) {
        // Stored before the request is queued.
        callbackRegistry.setMeasureStateCallback(measureStateCallback);
        sendRawMessage(SettingCommands.buildQueryMeasureState());
    }

    @Override
    public void queryOtaState(CRPOtaStateCallback otaStateCallback) {
        // Held by OtaCallbackManager, beside the boot-loader callback, not in callbackRegistry.
        OtaCallbackManager.getInstance().setOtaStateCallback(otaStateCallback);
        sendRawMessage(SettingCommands.buildQueryOtaState());
    }

    @Override
    public void queryPINCode(CRPPINCodeCallback pinCodeCallback) {
        // Shares the PIN slot with deletePINCode and sendPINCode.
        callbackRegistry.setPINCodeCallback(pinCodeCallback);
        sendRawMessage(PinCodeCommands.queryPinCode());
    }

    @Override
    public void queryRFPower(CRPRFPowerCallback rfPowerCallback) {
        // sendRFPower sets no callback; this is the only method that fills the RF power slot.
        callbackRegistry.setRFPowerCallback(rfPowerCallback);
        sendRawMessage(SettingCommands.buildQueryRFPower());
    }

    @Override
    public void queryReadBookMode(CRPReadBookModeCallback readBookModeCallback) {
        // sendReadBookMode takes no callback, so this slot keeps the callback from the last query.
        callbackRegistry.setReadBookModeCallback(readBookModeCallback);
        sendRawMessage(ReadBookCommands.queryReadBookMode());
    }

    @Override
    public void queryRealTimeBattery() {
        // Goes through the write proxy like other commands, unlike queryBattery, which reads
        // through stepsProxy.
        sendRawMessage(SettingCommands.buildQueryRealTimeBattery());
    }

    @Override
    public void queryRecordingConfig() {
        sendRawMessage(RecordingCommands.queryRecordingConfig());
    }

    @Override
    public void queryRecordingFileList() {
        // The parser cache is cleared before the list request is even queued.
        RecordingParser.clearCache();
        sendRawMessage(RecordingCommands.queryFileList());
    }

    @Override
    public void queryRecordingState() {
        sendRawMessage(RecordingCommands.queryRecordingState());
    }

    @Override
    public void queryRecordingStorageInfo() {
        sendRawMessage(RecordingCommands.queryStorageInfo());
    }

    @Override
    public void queryRecordingStreamState() {
        sendRawMessage(RecordingCommands.queryStreamSwitch());
    }

    @Override
    public void queryRecordingTransState() {
        sendRawMessage(RecordingCommands.queryTransState());
    }

    @Override
    public void queryRemoteControlDetails() {
        // Two commands queued in order, type first and then config, both through insertBleMessage.
        sendRawMessage(RemoteControlCommands.queryRemoteControlType());
        sendRawMessage(RemoteControlCommands.queryRemoteConfig());
    }

    @Override
    public void queryRestartCount(CRPRestartCountCallback restartCountCallback) {
        // Stored before the query is queued.
        callbackRegistry.setRestartCountCallback(restartCountCallback);
        sendRawMessage(DeviceCommands.queryRestartCount());
    }

    @Override
    public void querySARCalibrationState(CRPCalibrationStateCallback calibrationStateCallback) {
        // One callback serves both calibration-state queries, which are queued SAR first and light
        // leakage second.
        callbackRegistry.setCalibrationStateCallback(calibrationStateCallback);
        sendRawMessage(SettingCommands.buildQuerySARCalibrationState());
        sendRawMessage(SettingCommands.buildQueryLightLeakageCalibrationState());
    }

    @Override
    public void querySavedGomoreKey() {
        sendRawMessage(GomoreCommands.querySavedGomoreKey());
    }

    @Override
    public void querySendCmdCount(CRPSendCmdCountCallback sendCmdCountCallback) {
        // Stored before the counter query is queued.
        callbackRegistry.setSendCmdCountCallback(sendCmdCountCallback);
        sendRawMessage(DeviceCommands.querySendCmdCount());
    }

    @Override
    public void querySettingInfo(CRPSettingCallback settingCallback) {
        // sendSettingInfo sets no callback, so this slot is filled only here.
        callbackRegistry.setSettingCallback(settingCallback);
        sendRawMessage(SettingCommands.buildQuerySettingInfo());
    }

    @Override
    public void queryShutterState() {
        sendRawMessage(ShutterCommands.queryShutterState());
    }

    @Override
    public void querySleepChronotype() {
        sendRawMessage(SleepCommands.querySleepChronotype());
    }

    @Override
    public void querySleepDetails(int timeInterval) {
        sendRawMessage(SleepCommands.querySleepDetails(timeInterval));
    }

    @Override
    public void querySleepInfo(int value) {
        // value reaches the builder unchecked and is queued through insertNotificationMessage
        // rather than sendRawMessage.
        writeProxy.insertNotificationMessage(SleepCommands.querySleepInfo(value));
    }

    @Override
    public void querySleepState() {
        // Two queries, sync before detail, queued one after the other on the same path.
        sendRawMessage(SleepCommands.queryHistorySync());
        sendRawMessage(SleepCommands.queryHistoryDetail());
    }

    @Override
    public void querySosState(CRPSosStateCallback sosStateCallback) {
        // Stored before the query is queued; enableSos leaves the slot untouched.
        callbackRegistry.setSosStateCallback(sosStateCallback);
        sendRawMessage(SosCommands.querySosState());
    }

    @Override
    public void querySupportAlterDeviceInfo() {
        sendRawMessage(SettingCommands.buildQuerySupportAlterDeviceInfo());
    }

    @Override
    public void querySupportBloodOxygenType() {
        sendRawMessage(BloodOxygenCommands.buildQuerySupportBloodOxygenType());
    }

    @Override
    public void querySupportDisplayFeature() {
        sendRawMessage(DisplayCommands.buildQuerySupportDisplayFeature());
    }

    @Override
    public void querySupportGomore() {
        sendRawMessage(GomoreCommands.querySupportGomore());
    }

    @Override
    public void querySupportHardwareCheck(CRPHardwareCheckCallback hardwareCheckCallback) {
        // queryHardwareCheckResult takes no callback, so it relies on whatever this method last
        // stored.
        callbackRegistry.setHardwareCheckCallback(hardwareCheckCallback);
        sendRawMessage(SettingCommands.buildQuerySupportHardwareCheck());
    }

    @Override
    public void querySupportMessageList(CRPMessageCallback messageCallback) {
        // Stored before the list query is queued.
        callbackRegistry.setMessageCallback(messageCallback);
        sendRawMessage(MessageCommands.querySupportMessageList());
    }

    @Override
    public void querySupportTestList() {
        sendRawMessage(DeviceCommands.querySupportTestList());
    }

    @Override
    public void querySupportTraining() {
        sendRawMessage(TrainingCommands.buildQuerySupportTraining());
    }

    @Override
    public void queryTestNotWornData() {
        sendRawMessage(DeviceCommands.queryTestNotWornData());
    }

    @Override
    public void queryTestSleepData() {
        sendRawMessage(DeviceCommands.queryTestSleepData());
    }

    @Override
    public void queryTestWearState() {
        sendRawMessage(DeviceCommands.queryTestWearState());
    }

    @Override
    public void queryThreshold() {
        sendRawMessage(ThresholdCommands.buildQueryThreshold());
    }

    @Override
    public void queryTimingBloodOxygenState() {
        sendRawMessage(BloodOxygenCommands.buildQueryTimingBloodOxygenState());
    }

    @Override
    public void queryTimingHeartRateState() {
        sendRawMessage(HeartRateCommands.queryTimingHeartRateState());
    }

    @Override
    public void queryTimingHrvState() {
        sendRawMessage(HrvCommands.queryTimingHrvState());
    }

    @Override
    public void queryTimingStressState() {
        sendRawMessage(StressCommands.queryTimingStressState());
    }

    @Override
    public void queryTimingTempState() {
        sendRawMessage(TempCommands.queryTimingTempState());
    }

    @Override
    public void queryTraining(int dayLimit) {
        sendRawMessage(TrainingCommands.buildQueryTraining(dayLimit));
    }

    @Override
    public void queryTrainingDayGoals() {
        sendRawMessage(GoalCommands.queryTrainingDayGoals());
    }

    @Override
    public void queryTrainingState() {
        sendRawMessage(TrainingCommands.buildQueryTrainingState());
    }

    @Override
    public void queryUserIdBound() {
        sendRawMessage(UserIdCommands.buildQueryUserIdBound());
    }

    @Override
    public void queryVibrationLevel(CRPVibrationLevelCallback vibrationLevelCallback) {
        // sendVibrationLevel sets no callback; only this method fills the vibration slot.
        callbackRegistry.setVibrationLevelCallback(vibrationLevelCallback);
        sendRawMessage(VibrationCommands.buildQueryVibration());
    }

    @Override
    public void readDeviceRssi() {
        BluetoothGatt bluetoothGatt = ConnectionManager.getInstance().getGatt();
        // With no GATT object the call does nothing and raises no error.
        if (bluetoothGatt != null) {
            // readRemoteRssi only starts the read; the value comes back asynchronously through the
            // Android GATT callback, not as a return value here.
            bluetoothGatt.readRemoteRssi();
        }
    }

    @Override
    public void removeBond() {
        // Uses insertNotificationMessage, like deleteUserId and shutDown.
        writeProxy.insertNotificationMessage(SettingCommands.buildRemoveBond());
    }

    @Override
    public void reset() {
        // reset, restart and resetActivation are three separate builders; none of them sets a
        // callback.
        sendRawMessage(SettingCommands.buildReset());
    }

    @Override
    public void resetActivation() {
        sendRawMessage(ActivationCommands.resetActivation());
    }

    @Override
    public void restart() {
        sendRawMessage(SettingCommands.buildRestart());
    }

    @Override
    public void sendActivityReminder(CRPActivityReminderInfo activityReminderInfo) {
        sendRawMessage(ActivityReminderCommands.buildActivityReminder(activityReminderInfo));
    }

    @Override
    public void sendAlarm(CRPAlarmInfo alarmInfo) {
        sendRawMessage(AlarmCommands.buildSetAlarm(alarmInfo));
    }

    @Override
    public void sendAutoLock(byte status) {
        // The status byte is passed through without validation.
        sendRawMessage(DisplayCommands.buildAutoLock(status));
    }

    @Override
    public void sendBindingReminder() {
        sendRawMessage(SettingCommands.buildBindingReminder());
    }

    @Override
    public void sendBrightness(byte brightness) {
        sendRawMessage(DisplayCommands.buildBrightness(brightness));
    }

    @Override
    public void sendDailyGoals(CRPDailyGoalsInfo dailyGoalsInfo) {
        sendRawMessage(GoalCommands.setDailyGoals(dailyGoalsInfo));
    }

    @Override
    public void sendDeviceInfo(String height, String weight) {
        // Height and weight are strings handed to the builder unparsed.
        sendRawMessage(SettingCommands.buildDeviceInfo(height, weight));
    }

    @Override
    public void sendDeviceSN(String deviceSN) {
        sendRawMessage(SettingCommands.buildDeviceSN(deviceSN));
    }

    @Override
    public void sendDisplayFeature(List<CRPDisplayFeature> displayFeatureList) {
        // A null or empty list returns early, so no empty features command is ever queued.
        if (displayFeatureList == null || displayFeatureList.isEmpty()) {
            return;
        }

        sendRawMessage(DisplayCommands.buildDisplayFeatures(displayFeatureList));
    }

    @Override
    public void sendGoalsComplete(byte status) {
        // The status byte goes through unchanged; sendTrainingGoalsComplete is the training
        // counterpart.
        sendRawMessage(GoalCommands.sendGoalsComplete(status));
    }

    @Override
    public void sendGomoreKey(String gomoreKey) {
        sendRawMessage(GomoreCommands.sendGomoreKey(gomoreKey));
    }

    @Override
    public void sendHeartRateAlert(boolean isOpen, byte heartRateAlertValue) {
        sendRawMessage(HeartRateAlertCommands.sendHeartRateAlert(isOpen, heartRateAlertValue));
    }

    @Override
    public void sendMessage(byte messageStatus) {
        // Uses insertNotificationMessage with the caller's status byte.
        writeProxy.insertNotificationMessage(MessageCommands.sendMessage(messageStatus));
    }

    @Override
    public void sendPINCode(String pinCode, CRPPINCodeCallback pinCodeCallback) {
        // Shares the PIN slot with queryPINCode and deletePINCode.
        callbackRegistry.setPINCodeCallback(pinCodeCallback);
        sendRawMessage(PinCodeCommands.sendPinCode(pinCode));
    }

    @Override
    public void sendRFPower(CRPRFPower rfPower) {
        sendRawMessage(SettingCommands.buildRfPower(rfPower));
    }

    @Override
    public void sendReadBookMode(CRPReadBookMode readBookMode) {
        sendRawMessage(ReadBookCommands.setReadBookMode(readBookMode));
    }

    @Override
    public void sendRemoteControlState(boolean enable, CRPRemoteControlStateCallback remoteControlStateCallback) {
        // Kept on the write proxy itself rather than callbackRegistry, so it works before
        // bindManager.
        writeProxy.setRemoteControlStateCallback(remoteControlStateCallback);
        // Switch and mode commands both get the same enable flag and are queued switch first, then
        // mode.
        writeProxy.insertNotificationMessage(RemoteControlCommands.setRemoteSwitch(enable));
        writeProxy.insertNotificationMessage(RemoteControlCommands.setRemoteMode(enable));
    }

    @Override
    public void sendRemoteControlType(CRPRemoteControlType remoteControlType) {
        sendRawMessage(RemoteControlCommands.setRemoteControlType(remoteControlType));
    }

    @Override
    public void sendScreenResolution(int width, int height) {
        sendRawMessage(RemoteControlCommands.setScreenResolution(width, height));
    }

    @Override
    public void sendSettingInfo(CRPSettingInfo settingInfo) {
        sendRawMessage(SettingCommands.buildSetting(settingInfo));
    }

    @Override
    public void sendSleepEnd() {
        sendRawMessage(SleepCommands.sendSleepEnd());
    }

    @Override
    public void sendTrainingDayGoals(CRPTrainingDayGoalsInfo info) {
        sendRawMessage(GoalCommands.setTrainingDayGoals(info));
    }

    @Override
    public void sendTrainingGoalsComplete(byte status) {
        sendRawMessage(TrainingCommands.buildTrainingGoalsComplete(status));
    }

    @Override
    public void sendTrainingState(CRPTrainingState trainingState, CRPTrainingGoalsInfo trainingGoalsInfo) {
        // trainingState must be non-null for getValue(); this goes through
        // insertNotificationMessage, whereas startTraining sends a raw byte to the same builder
        // through sendRawMessage.
        writeProxy.insertNotificationMessage(
                TrainingCommands.buildSetTrainingState(trainingState.getValue(), trainingGoalsInfo));
    }

    @Override
    public void sendUserInfo(CRPUserInfo userInfo) {
        sendRawMessage(UserInfoCommands.buildUserInfo(userInfo));
    }

    @Override
    public void sendVibrationLevel(CRPVibrationLevel vibrationLevel) {
        sendRawMessage(VibrationCommands.buildVibrationLevel(vibrationLevel));
    }

    @Override
    public void setActionDetailsListener(CRPActionDetailsListener actionDetailsListener) {
        // Like the other setters below, this stores the listener on the currently bound
        // dispatcher, so it must follow bindManager.
        callbackRegistry.setActionDetailsListener(actionDetailsListener);
    }

    @Override
    public void setActivityReminderListener(CRPActivityReminderListener activityReminderListener) {
        callbackRegistry.setActivityReminderListener(activityReminderListener);
    }

    @Override
    public void setBatteryListener(CRPBatteryListener batteryListener) {
        // Held by BatteryManager rather than callbackRegistry, so a later bindManager does
        // not replace it.
        BatteryManager.getInstance().setBatteryListener(batteryListener);
    }

    @Override
    public void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener bloodOxygenChangeListener) {
        callbackRegistry.setBloodOxygenChangeListener(bloodOxygenChangeListener);
    }

    @Override
    public void setBloodPressureListener(CRPBloodPressureChangeListener bloodPressureChangeListener) {
        callbackRegistry.setBloodPressureChangeListener(bloodPressureChangeListener);
    }

    @Override
    public void setConnectionStateListener(CRPBleConnectionStateListener listener) {
        // Stored on the manager object, not on callbackRegistry, so it also requires bindManager
        // first.
        manager.setConnectionStateListener(listener);
    }

    @Override
    public void setDeviceInfoListener(CRPDeviceInfoListener deviceInfoListener) {
        callbackRegistry.setDeviceInfoListener(deviceInfoListener);
    }

    @Override
    public void setDeviceRssiListener(CRPDeviceRssiListener deviceRssiListener) {
        // Pairs with readDeviceRssi, which only starts the read; the listener is held by the
        // manager.
        manager.setDeviceRssiListener(deviceRssiListener);
    }

    @Override
    public void setDisplayListener(CRPDisplayListener displayListener) {
        callbackRegistry.setDisplayListener(displayListener);
    }

    @Override
    public void setGoalsListener(CRPGoalsListener goalsListener) {
        callbackRegistry.setGoalsListener(goalsListener);
    }

    @Override
    public void setGomoreListener(CRPGomoreListener gomoreListener) {
        callbackRegistry.setGomoreListener(gomoreListener);
    }

    @Override
    public void setHeartRateChangeListener(CRPHeartRateChangeListener heartRateChangeListener) {
        callbackRegistry.setHeartRateChangeListener(heartRateChangeListener);
    }

    @Override
    public void setHrvChangeListener(CRPHrvChangeListener hrvChangeListener) {
        callbackRegistry.setHrvChangeListener(hrvChangeListener);
    }

    @Override
    public void setPhysicalStrengthListener(CRPPhysicalStrengthListener physicalStrengthListener) {
        callbackRegistry.setPhysicalStrengthListener(physicalStrengthListener);
    }

    @Override
    public void setRecordingConfig(boolean enable, int time) {
        // The enable flag and time go to the builder together in one command.
        sendRawMessage(RecordingCommands.setRecordingConfig(enable, time));
    }

    @Override
    public void setRecordingListener(CRPRecordingListener recordingListener) {
        callbackRegistry.setRecordingListener(recordingListener);
    }

    @Override
    public void setRemoteControlDetailsListener(CRPRemoteControlDetailsListener listener) {
        callbackRegistry.setRemoteControlDetailsListener(listener);
    }

    @Override
    public void setShutterListener(CRPShutterListener shutterListener) {
        callbackRegistry.setShutterListener(shutterListener);
    }

    @Override
    public void setSleepChangeListener(CRPSleepChangeListener sleepChangeListener) {
        callbackRegistry.setSleepChangeListener(sleepChangeListener);
    }

    @Override
    public void setSleepStateListener(CRPSleepStateListener sleepStateListener) {
        callbackRegistry.setSleepStateListener(sleepStateListener);
    }

    @Override
    public void setStepsChangeListener(CRPStepsChangeListener stepsChangeListener) {
        // The same listener is registered in two places: the notify dispatcher and stepsProxy,
        // which also serves queryCurrentSteps.
        callbackRegistry.setStepsChangeListener(stepsChangeListener);
        // Before bindManager the previous line already throws, so neither holder receives the
        // listener.
        stepsProxy.setStepsChangeListener(stepsChangeListener);
    }

    @Override
    public void setStressChangeListener(CRPStressChangeListener stressChangeListener) {
        callbackRegistry.setStressChangeListener(stressChangeListener);
    }

    @Override
    public void setTempChangeListener(CRPTempChangeListener tempChangeListener) {
        callbackRegistry.setTempChangeListener(tempChangeListener);
    }

    @Override
    public void setTestListener(CRPTestListener testListener) {
        callbackRegistry.setTestListener(testListener);
    }

    @Override
    public void setThresholdChangeListener(CRPThresholdChangeListener thresholdChangeListener) {
        callbackRegistry.setThresholdChangeListener(thresholdChangeListener);
    }

    @Override
    public void setTrainingListener(CRPTrainingChangeListener trainingChangeListener) {
        callbackRegistry.setTrainingChangeListener(trainingChangeListener);
    }

    @Override
    public void setUserIdBoundListener(CRPUserIdBoundListener userIdBoundListener) {
        callbackRegistry.setUserIdBoundListener(userIdBoundListener);
    }

    @Override
    public void setVoltageListener(CRPDeviceVoltageListener deviceVoltageListener) {
        callbackRegistry.setDeviceVoltageListener(deviceVoltageListener);
    }

    @Override
    public void setWearStateChangeListener(CRPWearStateChangeListener wearStateChangeListener) {
        callbackRegistry.setWearStateChangeListener(wearStateChangeListener);
    }

    @Override
    public void shutDown(CRPShutDownCallback shutDownCallback) {
        // Like the remote-control callback, this lives on the write proxy and is queued through
        // insertNotificationMessage.
        writeProxy.setShutDownCallback(shutDownCallback);
        writeProxy.insertNotificationMessage(SettingCommands.buildShutDown());
    }

    @Override
    public void startActivation(CRPActivationState activationState, long timestamp) {
        // The timestamp is passed as given; no unit conversion or check happens here.
        sendRawMessage(ActivationCommands.setActivation(activationState, timestamp));
    }

    @Override
    public void startAirThreshold() {
        sendRawMessage(ThresholdCommands.buildStartAirThreshold());
    }

    @Override
    public void startFindDevice() {
        // startFindDevice and stopFindDevice differ only in the boolean passed to one builder.
        writeProxy.insertNotificationMessage(ActivationCommands.setFindDevice(true));
    }

    @Override
    public void startLightLeakageCalibration(CRPCalibrationCallback calibrationCallback) {
        // Shares one calibration slot with startSARCalibration, so starting either replaces the
        // other's callback.
        callbackRegistry.setCalibrationCallback(calibrationCallback);
        sendRawMessage(SettingCommands.buildStartLightLeakageCalibration());
    }

    @Override
    public void startMeasureBloodOxygen() {
        // Each start or stop measurement pair uses one builder with true or false, always through
        // insertNotificationMessage.
        writeProxy.insertNotificationMessage(BloodOxygenCommands.buildMeasureBloodOxygen(true));
    }

    @Override
    public void startMeasureBloodPressure() {
        writeProxy.insertNotificationMessage(BloodPressureCommands.buildMeasureBloodPressure(true));
    }

    @Override
    public void startMeasureHeartRate() {
        writeProxy.insertNotificationMessage(HeartRateCommands.setMeasureHeartRate(true));
    }

    @Override
    public void startMeasureHrv() {
        writeProxy.insertNotificationMessage(HrvCommands.setMeasureHrv(true));
    }

    @Override
    public void startMeasureStress() {
        writeProxy.insertNotificationMessage(StressCommands.setMeasureStress(true));
    }

    @Override
    public void startMeasureTemp() {
        writeProxy.insertNotificationMessage(TempCommands.setMeasureTemp(true));
    }

    @Override
    public void startOta(CRPOtaMcu otaMcu, CRPOtaListener otaListener) {
        // The controller picks the file itself; the other overload supplies it.
        OtaController.getInstance().startWithPicker(otaMcu, otaListener);
    }

    @Override
    public void startOta(CRPOtaMcu otaMcu, File file, CRPOtaListener otaListener) {
        // The file is handed over as given; no existence check happens here.
        OtaController.getInstance().start(otaMcu, file, otaListener);
    }

    @Override
    public void startRecording() {
        // State byte 1 for start.
        sendRawMessage(RecordingCommands.sendRecordingState((byte) 1));
    }

    @Override
    public void startSARCalibration(CRPCalibrationCallback calibrationCallback) {
        // Same calibration slot as startLightLeakageCalibration.
        callbackRegistry.setCalibrationCallback(calibrationCallback);
        sendRawMessage(SettingCommands.buildStartSARCalibration());
    }

    @Override
    public void startTest() {
        // The parser is reset before the start command is queued.
        SelfTestParser.reset();
        sendRawMessage(DeviceCommands.startTest());

    }

    @Override
    public void startTraining(byte trainingState, CRPTrainingGoalsInfo trainingGoalsInfo) {
        // The caller's byte goes to the builder unconverted, unlike sendTrainingState, which takes
        // an enum.
        sendRawMessage(TrainingCommands.buildSetTrainingState(trainingState, trainingGoalsInfo));
    }

    @Override
    public void startWearThreshold() {
        sendRawMessage(ThresholdCommands.buildStartWearThreshold());
    }

    @Override
    public void stopFindDevice() {
        // Same builder as startFindDevice, with false.
        writeProxy.insertNotificationMessage(ActivationCommands.setFindDevice(false));
    }

    @Override
    public void stopMeasureBloodOxygen() {
        // Stop counterpart of startMeasureBloodOxygen, with false.
        writeProxy.insertNotificationMessage(BloodOxygenCommands.buildMeasureBloodOxygen(false));
    }

    @Override
    public void stopMeasureBloodPressure() {
        writeProxy.insertNotificationMessage(BloodPressureCommands.buildMeasureBloodPressure(false));
    }

    @Override
    public void stopMeasureHeartRate() {
        writeProxy.insertNotificationMessage(HeartRateCommands.setMeasureHeartRate(false));
    }

    @Override
    public void stopMeasureHrv() {
        writeProxy.insertNotificationMessage(HrvCommands.setMeasureHrv(false));
    }

    @Override
    public void stopMeasureStress() {
        writeProxy.insertNotificationMessage(StressCommands.setMeasureStress(false));
    }

    @Override
    public void stopMeasureTemp() {
        writeProxy.insertNotificationMessage(TempCommands.setMeasureTemp(false));
    }

    @Override
    public void stopRecording() {
        // State byte 0 for stop.
        sendRawMessage(RecordingCommands.sendRecordingState((byte) 0));
    }

    @Override
    public void syncTime() {
        // Takes no argument; the time value is produced inside the builder.
        sendRawMessage(TimeCommands.buildTimeSync());
    }

    private void sendRawMessage(byte[] messageBytes) {
        // The only caller of insertBleMessage here, so changing it affects every plain command but
        // not the notification or shutter paths.
        writeProxy.insertBleMessage(messageBytes);
    }

    // Takes the proxies from the manager; the steps proxy also serves characteristic reads.
    protected void bindManager(BleConnectionManage manager) {
        // Must run before any method that reads manager, stepsProxy or
        // callbackRegistry. Until then those fields are null and such calls throw
        // NullPointerException. Calling it again replaces all three fields.
        this.manager = manager;
        // Both proxies are copied from the manager once; the class does not see any later change
        // on the manager until the next bind.
        stepsProxy = manager.getStepsProxy();
        // Every callback and listener stored in callbackRegistry after this line goes to this
        // dispatcher.
        callbackRegistry = manager.getNotifyDispatcher();

        // stepsProxy is assigned above, so the queue manager receives the proxy from this bind,
        // not null and not one left from an earlier bind.
        BleMessageQueueManage.getInstance()
                .setStepsProxy(stepsProxy);
    }
}

/*
 * Declares every operation an app can start on one watch link, grouped by feature from the
 * connection through settings and health data to firmware upgrade and voice recording. Every
 * method but connect returns void, so no result comes back from the call itself; connect alone
 * returns a boolean. Most groups pair send and query methods with a set…Listener method, while
 * some queries take a callback object with the call instead. Queries for a past day take a
 * CRPHistoryDay, and several of them have a no-argument sibling that reads the current value or
 * the whole history.
 */
package com.caltenex.ble.conn;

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

import java.io.File;
import java.util.List;

/**
 * The library's public API for one connected watch. Each query sends its command and answers
 * later through the listener set for its kind of data, or through the callback passed with it;
 * a callback passed again replaces the earlier one.
 */
public interface CRPBleConnection {

    /**
     * Connection: reconnect, close, RSSI and the link listeners, which the bound manager holds.
     */
    boolean connect();
    void close();
    void readDeviceRssi();
    /**
     * Its parameter is named listener, unlike the other setters, which name theirs after the type.
     */
    void setConnectionStateListener(CRPBleConnectionStateListener listener);
    void setDeviceRssiListener(CRPDeviceRssiListener deviceRssiListener);

    /**
     * Time, user profile, serial number and the changeable device info (name and version).
     */
    void syncTime();
    /**
     * CRPUserInfo fixes its five ints at construction and has no setters, so changing the profile
     * means building a new object and sending it again.
     */
    void sendUserInfo(CRPUserInfo userInfo);
    /**
     * The serial number is read through a callback but written as a plain String, so reading it
     * needs no listener to be set.
     */
    void queryDeviceSN(CRPDeviceSNCallback deviceSNCallback);
    void sendDeviceSN(String deviceSN);
    void queryDeviceInfo();
    /**
     * Height and weight go in here as Strings, while CRPUserInfo carries them as ints; the two
     * paths take differently typed values.
     */
    void sendDeviceInfo(String height, String weight);
    void querySupportAlterDeviceInfo();
    /**
     * Takes the same listener type that setDeviceInfoListener takes, so clearing can report to a
     * listener given with the call.
     */
    void clearDeviceInfo(CRPDeviceInfoListener deviceInfoListener);
    void setDeviceInfoListener(CRPDeviceInfoListener deviceInfoListener);

    /**
     * Firmware version and hash.
     */
    void queryFirmwareVersion(CRPFirmwareVersionCallback firmwareVersionCallback);
    void queryFirmwareHash(CRPFirmwareHashCallback firmwareHashCallback);

    /**
     * Battery: the GATT read, the real-time state and their listener.
     */
    void queryBattery();
    void queryRealTimeBattery();
    void setBatteryListener(CRPBatteryListener batteryListener);

    /**
     * Settings record.
     */
    void querySettingInfo(CRPSettingCallback settingCallback);
    void sendSettingInfo(CRPSettingInfo settingInfo);

    /**
     * Power and bond control.
     */
    void reset();
    void restart();
    void shutDown(CRPShutDownCallback shutDownCallback);
    void removeBond();
    void sendBindingReminder();
    void clearDeviceData();

    /**
     * Alarms.
     */
    void sendAlarm(CRPAlarmInfo alarmInfo);
    void queryAllAlarm(CRPAlarmCallback alarmCallback);
    void deleteAlarm(byte alarmId);
    /**
     * Takes no argument, unlike deleteAlarm, which needs an id.
     */
    void deleteAllAlarm();

    /**
     * Daily and training-day goals.
     */
    void sendDailyGoals(CRPDailyGoalsInfo dailyGoalsInfo);
    void queryDailyGoals();
    void sendTrainingDayGoals(CRPTrainingDayGoalsInfo info);
    void queryTrainingDayGoals();
    /**
     * The completion status goes in as a raw byte, not a typed value.
     */
    void sendGoalsComplete(byte status);
    void setGoalsListener(CRPGoalsListener goalsListener);

    /**
     * Sedentary (activity) reminder.
     */
    void sendActivityReminder(CRPActivityReminderInfo activityReminderInfo);
    void queryActivityReminder();
    void setActivityReminderListener(CRPActivityReminderListener activityReminderListener);

    /**
     * Steps and action details; history queries take the day to read.
     */
    void queryCurrentSteps();
    void queryHistorySteps(CRPHistoryDay day);
    void queryHistoryStepsDetails(CRPHistoryDay day);
    void setStepsChangeListener(CRPStepsChangeListener stepsChangeListener);
    /**
     * Takes a CRPHistoryDay like the history step queries, but reports to its own
     * CRPActionDetailsListener.
     */
    void queryActionDetails(CRPHistoryDay historyDay);
    void setActionDetailsListener(CRPActionDetailsListener actionDetailsListener);

    /**
     * Sleep: history, details, info, chronotype, end and the current state.
     */
    void queryHistorySleep(CRPHistoryDay day);
    void queryHistorySleepList();
    /**
     * querySleepDetails takes an int named timeInterval and querySleepInfo an int named value;
     * both are plain ints with no type to check the range.
     */
    void querySleepDetails(int timeInterval);
    void querySleepInfo(int value);
    void querySleepChronotype();
    void sendSleepEnd();
    void setSleepChangeListener(CRPSleepChangeListener sleepChangeListener);
    void querySleepState();
    void setSleepStateListener(CRPSleepStateListener sleepStateListener);

    /**
     * Heart rate: measurement, history, timed measurement (interval in minutes) and alert.
     */
    void startMeasureHeartRate();
    void stopMeasureHeartRate();
    void queryHistoryHeartRate();
    void enableTimingHeartRate(int value);
    void disableTimingHeartRate();
    void queryTimingHeartRateState();
    void queryHistoryTimingHeartRate(CRPHistoryDay day);
    /**
     * The threshold is a signed Java byte, so values above 127 must be cast: (byte) 150 is -106.
     */
    void sendHeartRateAlert(boolean isOpen, byte heartRateAlertValue);
    /**
     * The alert setting is read back through a callback, not through the heart-rate listener.
     */
    void queryHeartRateAlert(CRPHeartRateAlertCallback heartRateAlertCallback);
    void setHeartRateChangeListener(CRPHeartRateChangeListener heartRateChangeListener);

    /**
     * HRV.
     */
    void startMeasureHrv();
    void stopMeasureHrv();
    void queryHistoryHrv();
    void enableTimingHrv(int value);
    void disableTimingHrv();
    void queryTimingHrvState();
    void queryHistoryTimingHrv(CRPHistoryDay day);
    void setHrvChangeListener(CRPHrvChangeListener hrvChangeListener);

    /**
     * Blood oxygen.
     */
    void startMeasureBloodOxygen();
    void stopMeasureBloodOxygen();
    void queryHistoryBloodOxygen();
    void enableTimingBloodOxygen(int value);
    void disableTimingBloodOxygen();
    void queryTimingBloodOxygenState();
    void queryHistoryTimingBloodOxygen(CRPHistoryDay day);
    void querySupportBloodOxygenType();
    void setBloodOxygenChangeListener(CRPBloodOxygenChangeListener bloodOxygenChangeListener);

    /**
     * Blood pressure.
     */
    void startMeasureBloodPressure();
    void stopMeasureBloodPressure();
    void setBloodPressureListener(CRPBloodPressureChangeListener bloodPressureChangeListener);

    /**
     * Stress.
     */
    void startMeasureStress();
    void stopMeasureStress();
    void queryHistoryStress();
    void enableTimingStress(int value);
    void disableTimingStress();
    void queryTimingStressState();
    void queryHistoryTimingStress(CRPHistoryDay day);
    void setStressChangeListener(CRPStressChangeListener stressChangeListener);

    /**
     * Temperature.
     */
    void startMeasureTemp();
    void stopMeasureTemp();
    /**
     * Unlike the other enableTiming methods, this one takes no argument.
     */
    void enableTimingTemp();
    void disableTimingTemp();
    void queryTimingTempState();
    /**
     * queryHistoryTemp takes a CRPHistoryDay, while queryHistoryHeartRate, queryHistoryHrv,
     * queryHistoryBloodOxygen and queryHistoryStress take none.
     */
    void queryHistoryTemp(CRPHistoryDay historyDay);
    void setTempChangeListener(CRPTempChangeListener tempChangeListener);

    /**
     * Physical strength and voltage history.
     */
    void queryCurrentPhysicalStrength();
    void queryFullDayPhysicalStrength(CRPHistoryDay day);
    void setPhysicalStrengthListener(CRPPhysicalStrengthListener physicalStrengthListener);
    /**
     * Voltage history takes a CRPHistoryDay and reports to a CRPDeviceVoltageListener set through
     * setVoltageListener.
     */
    void queryHistoryVoltage(CRPHistoryDay day);
    void setVoltageListener(CRPDeviceVoltageListener deviceVoltageListener);

    /**
     * Training (workouts).
     */
    void startTraining(byte trainingState, CRPTrainingGoalsInfo trainingGoalsInfo);
    void sendTrainingState(CRPTrainingState trainingState, CRPTrainingGoalsInfo trainingGoalsInfo);
    void queryTrainingState();
    void querySupportTraining();
    void queryHistoryTraining();
    /**
     * queryTraining and queryDailyTraining take an int dayLimit, while their queryHistory siblings
     * take nothing.
     */
    void queryTraining(int dayLimit);
    void queryDailyTraining(int dayLimit);
    void queryHistoryDailyTraining();
    void sendTrainingGoalsComplete(byte status);
    void setTrainingListener(CRPTrainingChangeListener trainingChangeListener);

    /**
     * Wear state and the wear/air thresholds.
     */
    void queryTestWearState();
    void setWearStateChangeListener(CRPWearStateChangeListener wearStateChangeListener);
    void calculateThreshold();
    void queryThreshold();
    void startAirThreshold();
    void startWearThreshold();
    void setThresholdChangeListener(CRPThresholdChangeListener thresholdChangeListener);

    /**
     * Factory self-test, hardware check, sensor calibration and diagnostic counters.
     */
    void startTest();
    void querySupportTestList();
    void queryTestNotWornData();
    void queryTestSleepData();
    void setTestListener(CRPTestListener testListener);
    void querySupportHardwareCheck(CRPHardwareCheckCallback hardwareCheckCallback);
    void queryHardwareCheckResult();
    /**
     * Both calibrations take the same CRPCalibrationCallback type; the calibration state is read
     * through a different callback type.
     */
    void startSARCalibration(CRPCalibrationCallback calibrationCallback);
    void startLightLeakageCalibration(CRPCalibrationCallback calibrationCallback);
    void querySARCalibrationState(CRPCalibrationStateCallback calibrationStateCallback);
    void queryMeasureState(CRPMeasureStateCallback measureStateCallback);
    void queryRestartCount(CRPRestartCountCallback restartCountCallback);
    void querySendCmdCount(CRPSendCmdCountCallback sendCmdCountCallback);

    /**
     * Device settings: RF power, display features, auto-lock, brightness, vibration and reading
     * mode.
     */
    void sendRFPower(CRPRFPower rfPower);
    void queryRFPower(CRPRFPowerCallback rfPowerCallback);
    /**
     * Display features go in as a List of CRPDisplayFeature; querySupportDisplayFeature and
     * queryDisplayFeature share setDisplayListener.
     */
    void sendDisplayFeature(List<CRPDisplayFeature> displayFeatureList);
    void queryDisplayFeature();
    void querySupportDisplayFeature();
    void setDisplayListener(CRPDisplayListener displayListener);
    void sendAutoLock(byte status);
    void queryAutoLock();
    void sendBrightness(byte brightness);
    void queryBrightness();
    void sendVibrationLevel(CRPVibrationLevel vibrationLevel);
    void queryVibrationLevel(CRPVibrationLevelCallback vibrationLevelCallback);
    void sendReadBookMode(CRPReadBookMode readBookMode);
    void queryReadBookMode(CRPReadBookModeCallback readBookModeCallback);

    /**
     * Messages, SOS, find device, camera shutter and remote control.
     */
    void sendMessage(byte messageStatus);
    void querySupportMessageList(CRPMessageCallback messageCallback);
    /**
     * SOS is switched with a boolean and its state read through a callback.
     */
    void enableSos(boolean enabled);
    void querySosState(CRPSosStateCallback sosStateCallback);
    void startFindDevice();
    void stopFindDevice();
    /**
     * Takes a boolean; the shutter state query takes nothing and pairs with setShutterListener.
     */
    void enabelShutter(boolean enabel);
    void queryShutterState();
    void setShutterListener(CRPShutterListener shutterListener);
    /**
     * The only remote-control method here that takes a callback; sendRemoteControlType,
     * sendScreenResolution and queryRemoteControlDetails do not.
     */
    void sendRemoteControlState(boolean enable,
                                CRPRemoteControlStateCallback remoteControlStateCallback);
    void sendRemoteControlType(CRPRemoteControlType remoteControlType);
    void sendScreenResolution(int width, int height);
    void queryRemoteControlDetails();
    void setRemoteControlDetailsListener(CRPRemoteControlDetailsListener listener);

    /**
     * PIN code, user-ID binding and activation.
     */
    void sendPINCode(String pinCode, CRPPINCodeCallback pinCodeCallback);
    void queryPINCode(CRPPINCodeCallback pinCodeCallback);
    void deletePINCode(CRPPINCodeCallback pinCodeCallback);
    /**
     * checkUserId and deleteUserId take the id as a String; queryUserIdBound takes nothing and
     * pairs with setUserIdBoundListener.
     */
    void checkUserId(String userId);
    void deleteUserId(String userId);
    void queryUserIdBound();
    void setUserIdBoundListener(CRPUserIdBoundListener userIdBoundListener);
    /**
     * Takes the state to set and a long timestamp; the state is read back through a callback, and
     * resetActivation takes nothing.
     */
    void startActivation(CRPActivationState activationState, long timestamp);
    void queryActivationState(CRPActivationStateCallback activationStateCallback);
    void resetActivation();

    /**
     * Algorithm key (Gomore).
     */
    void querySupportGomore();
    void querySavedGomoreKey();
    void queryGomoreEUID();
    void sendGomoreKey(String gomoreKey);
    void queryGomoreVersion(CRPGomoreVersionCallback gomoreVersionCallback);
    void queryGomoreLog(CRPGomoreLogCallback gomoreLogCallback);
    void setGomoreListener(CRPGomoreListener gomoreListener);

    /**
     * Firmware upgrade (OTA).
     */
    void checkFirmwareVersion(CRPNewFirmwareVersionCallback newFirmwareVersionCallback,
                              String firmwareVersion,
                              CRPFirmwareCheckType firmwareCheckType);
    /**
     * startOta has two overloads, one with a File and one without; both take the target CRPOtaMcu
     * and an OTA listener given with the call.
     */
    void startOta(CRPOtaMcu otaMcu, CRPOtaListener otaListener);
    void startOta(CRPOtaMcu otaMcu, File file, CRPOtaListener otaListener);
    /**
     * abortOta takes no argument, so it does not name which upgrade to stop.
     */
    void abortOta();
    void queryOtaState(CRPOtaStateCallback otaStateCallback);
    void queryBootLoaderState(CRPBootLoaderCallback bootLoaderCallback);

    /**
     * Voice recording control.
     */
    void startRecording();
    void pauseRecording();
    void stopRecording();
    void queryRecordingState();
    void setRecordingConfig(boolean enable, int time);
    void queryRecordingConfig();
    void queryRecordingStorageInfo();
    void enableRecordingStream(boolean enable);
    void queryRecordingStreamState();
    void setRecordingListener(CRPRecordingListener recordingListener);

    /**
     * Recording files: list, download, transfer state and delete.
     */
    void queryRecordingFileList();
    /**
     * Each download takes its own transfer listener, while cancelDownload takes no filename.
     */
    void downloadRecordingFile(String filename, CRPRecordingTransListener recordingTransListener);
    void cancelDownload();
    void queryRecordingTransState();
    /**
     * Files are deleted one at a time by filename, or all together through
     * deleteAllRecordingFiles.
     */
    void deleteRecordingFile(String filename);
    void deleteAllRecordingFiles();
}

/*
 * Runs each scripted device job as its own test case. jobs supplies pairs of name and script, the
 * parameterized Robolectric runner makes one instance for each pair, and job hands the script to
 * WatchJobs.play. A script is a plain text block with one step per line, so a new case is one more
 * row in jobs and needs no new test code. Every row that expects a callback on a type ending in
 * Listener first calls the matching set method for that listener, while rows that expect types
 * ending in Callback make no such call.
 */
package com.caltenex.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * The device jobs of the library, each through its entry and a simulated watch: the frames the
 * calls write, the watch's answers, and what reaches the listeners and callbacks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * name = "{0}" labels each generated case with the first element of its row, so a failing case
     * is reported under a name such as sync time.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> jobs() {
        // In a script, a call line names an entry method and gives its arguments as a JSON array.
        // A > line gives what is written, and the part after < gives one or more answers separated
        // by spaces. An = line names the listener or callback method expected, with its arguments.
        // A send line gives a frame that no call comes before. A single call may have several >
        // lines, with every expected callback listed after them, as querySARCalibrationState
        // shows. sync time is the only row that checks its output through "= write", and that line
        // holds an asterisk.
        return Arrays.asList(new Object[][]{
                {"sync time", """
                        call syncTime
                        = write fdda100b0101*08
                        """},
                {"user profile", """
                        call sendUserInfo [{"height":175,"weight":70,"age":30,"gender":1,"stepsLength":75}]
                        > 0100af461e014b
                        """},
                {"firmware version and hash", """
                        call queryFirmwareVersion
                        > 0303 < 0303312e322e33
                        = CRPFirmwareVersionCallback.onVersion ["1.2.3"]
                        call queryFirmwareHash
                        > 0304 < 030461626364
                        = CRPFirmwareHashCallback.onHash ["abcd"]
                        """},
                {"serial number", """
                        call sendDeviceSN ["SN12"]
                        > 050c534e3132
                        call queryDeviceSN
                        > 050d < 050d534e3132
                        = CRPDeviceSNCallback.onDeviceSN ["SN12"]
                        """},
                {"changeable device info", """
                        call setDeviceInfoListener
                        call querySupportAlterDeviceInfo
                        > 050b < 050b01
                        = CRPDeviceInfoListener.onSupportAlertDeviceInfo [true]
                        call sendDeviceInfo ["Name", "1.0"]
                        > 050303312e30044e616d65 < 050300
                        = CRPDeviceInfoListener.onSendDeviceInfoState [true]
                        call queryDeviceInfo
                        > 0502 < 0502044e616d6503312e30
                        = CRPDeviceInfoListener.onDeviceInfoChange ["Name","1.0"]
                        call clearDeviceInfo
                        > 0405 < 040501
                        = CRPDeviceInfoListener.onSendDeviceInfoState [true]
                        """},
                {"settings record", """
                        call sendSettingInfo [{"color":1,"size":2,"type":3}]
                        > 0501010203
                        call querySettingInfo
                        > 0500 < 0500010203
                        = CRPSettingCallback.onSetting [{"color":1,"size":2,"type":3}]
                        """},
                {"reset, restart, shut down, remove bond, clear data", """
                        call reset
                        > 0300
                        call restart
                        > 030e
                        call shutDown
                        > 0301
                        = CRPShutDownCallback.onShutDown [true]
                        call removeBond
                        > 0114
                        call sendBindingReminder
                        > 0316
                        call clearDeviceData
                        > 012902
                        """},
                {"alarms set, query, delete", """
                        call sendAlarm [{"id":1,"enable":true,"hour":7,"minute":30,"repeatMode":127}]
                        > 090100010101071e0000ff
                        call queryAllAlarm
                        > 090103 < 090103010101071e0000ff
                        = CRPAlarmCallback.onAlarmList [[{"id":1,"enable":true,"hour":7,"minute":30,"repeatMode":127}]]
                        call deleteAlarm [1]
                        > 09010101
                        call deleteAllAlarm
                        > 090102
                        """},
                {"daily and training-day goals", """
                        call setGoalsListener
                        call sendDailyGoals [{"steps":8000,"calories":300,"trainingTime":30,"distance":5000}]
                        > 0102401f00002c011e0088130000
                        call queryDailyGoals
                        > 0202 < 0202401f00002c011e0088130000
                        = CRPGoalsListener.onDailyGoals [{"steps":8000,"calories":300,"trainingTime":30,"distance":5000}]
                        call sendTrainingDayGoals [{"enable":true,"trainingDays":62,"steps":8000,"calories":300,"trainingTime":30,"distance":5000}]
                        > 0103013e401f00002c011e0088130000
                        call queryTrainingDayGoals
                        > 0203 < 0203013e401f00002c011e0088130000
                        = CRPGoalsListener.onTrainingDayGoals [{"enable":true,"trainingDays":62,"steps":8000,"calories":300,"trainingTime":30,"distance":5000}]
                        send 030901
                        = CRPGoalsListener.onGoalsAchieved ["CALORIES"]
                        call sendGoalsComplete [1]
                        > 03090101
                        """},
                {"sedentary reminder", """
                        call setActivityReminderListener
                        call sendActivityReminder [{"enable":true,"period":60,"steps":100,"startHour":9,"endHour":18}]
                        > 01040109123c64
                        call queryActivityReminder
                        > 0204 < 02040109123c64
                        = CRPActivityReminderListener.onActivityReminderDetails [{"enable":true,"period":60,"steps":100,"startHour":9,"endHour":18}]
                        send 030a
                        = CRPActivityReminderListener.onActivityReminder []
                        """},
                {"wear state", """
                        call setWearStateChangeListener
                        call queryTestWearState
                        > 0307 < 030701
                        = CRPWearStateChangeListener.onWearStateChange [true]
                        """},
                {"wear and air thresholds", """
                        call setThresholdChangeListener
                        call startAirThreshold
                        > 060205 < 060205
                        = CRPThresholdChangeListener.onAirTestComplete []
                        call startWearThreshold
                        > 060206 < 060206
                        = CRPThresholdChangeListener.onWearTestComplete []
                        call calculateThreshold
                        > 060207 < 060207000000012c000000c8
                        = CRPThresholdChangeListener.onThreshold [300,200]
                        call queryThreshold
                        > 060208 < 060208000000012c000000c8
                        = CRPThresholdChangeListener.onThreshold [300,200]
                        """},
                {"factory self-test", """
                        call setTestListener
                        call querySupportTestList
                        > 060b01 < 060b010100
                        = CRPTestListener.onSupportTestList [*true,false*]
                        call startTest
                        > 060b02 < 060b030101 060b0202
                        = CRPTestListener.onTestResult [*true,true*]
                        call queryTestSleepData
                        > 07ff < 07ff0102
                        = CRPTestListener.onSleepData ["fdda100807ff0102"]
                        """},
                {"hardware check", """
                        call querySupportHardwareCheck
                        > 0605 < 06060100
                        = CRPHardwareCheckCallback.onSupportHardwareCheck [{"0":true,"1":false}]
                        call queryHardwareCheckResult
                        > 0606 < 06080001
                        = CRPHardwareCheckCallback.onHardwareCheckResult [{"0":false,"1":true}]
                        """},
                {"sensor calibration", """
                        call startSARCalibration
                        > 060c < 060c0102
                        = CRPCalibrationCallback.onSARCalibrationSuccess [true]
                        call startLightLeakageCalibration
                        > 060e00 < 060e0005
                        = CRPCalibrationCallback.onLightLeakageCalibrationSuccess [true]
                        call querySARCalibrationState
                        > 060d < 060dffffffffffffffff
                        > 060e01 < 060e0105
                        = CRPCalibrationStateCallback.onSARCalibrationState [false]
                        = CRPCalibrationStateCallback.onLightLeakageCalibrationState [true]
                        """},
                {"measuring state", """
                        call queryMeasureState
                        > 0218 < 021801
                        = CRPMeasureStateCallback.onMeasuring [1]
                        """},
                {"restart and command counters", """
                        call queryRestartCount
                        > 030d < 030d0500
                        = CRPRestartCountCallback.onRestartCount [5]
                        call querySendCmdCount
                        > 031b < 031b000a00000014000000
                        = CRPSendCmdCountCallback.onSendCmdCount [10,20]
                        """},
                {"RF power", """
                        call sendRFPower ["HIGH"]
                        > 012202
                        call queryRFPower
                        > 0227 < 022702
                        = CRPRFPowerCallback.onPower ["HIGH"]
                        """},
                {"display features", """
                        call setDisplayListener
                        call sendDisplayFeature [["STEPS","SLEEP"]]
                        > 0126020004
                        call queryDisplayFeature
                        > 022c < 022c020004
                        = CRPDisplayListener.onDisplayFeature [["STEPS","SLEEP"]]
                        call querySupportDisplayFeature
                        > 022b < 022b03000102
                        = CRPDisplayListener.onSupportDisplayFeature [["STEPS","CALORIES","DISTANCE"]]
                        """},
                {"auto-lock and brightness", """
                        call setDisplayListener
                        call sendAutoLock [1]
                        > 012401
                        call queryAutoLock
                        > 0229 < 022901
                        = CRPDisplayListener.onAutoLock [1]
                        call sendBrightness [3]
                        > 012503
                        call queryBrightness
                        > 022a < 022a03
                        = CRPDisplayListener.onBrightness [3]
                        """},
                {"vibration", """
                        call sendVibrationLevel ["HIGH"]
                        > 09000002
                        call queryVibrationLevel
                        > 090001 < 09000102
                        = CRPVibrationLevelCallback.onVibrationLevel ["HIGH"]
                        """},
                {"reading mode", """
                        call sendReadBookMode ["ON"]
                        > 011701
                        call queryReadBookMode
                        > 0222 < 022201
                        = CRPReadBookModeCallback.onReadBookMode ["ON"]
                        """},
                {"message notifications", """
                        call sendMessage [1]
                        > 011201
                        call querySupportMessageList
                        > 021d < 021d0103
                        = CRPMessageCallback.onSupportMessageList ["0103"]
                        """},
                {"SOS", """
                        call enableSos [true]
                        > 011601
                        call querySosState
                        > 0220 < 022001
                        = CRPSosStateCallback.onSosState [true]
                        """},
                {"find device", """
                        call startFindDevice
                        > 090201
                        call stopFindDevice
                        > 090200
                        """},
                {"camera shutter", """
                        call setShutterListener
                        call enabelShutter [true]
                        > 012101
                        call queryShutterState
                        > 0226 < 022601
                        = CRPShutterListener.onShutterState [true]
                        send 0317
                        = CRPShutterListener.onShutter []
                        """},
                {"remote control", """
                        call setRemoteControlDetailsListener
                        call sendRemoteControlState [true]
                        > 010f01
                        > 012301
                        = CRPRemoteControlStateCallback.onRemoteControlState [true]
                        call sendRemoteControlType ["PAGE_TURN"]
                        > 011001
                        call sendScreenResolution [320, 380]
                        > 01110040017c01
                        call queryRemoteControlDetails
                        > 021a < 021a0101
                        > 0228 < 02280100
                        = CRPRemoteControlDetailsListener.onRemoteControlDetails [0,true,"PAGE_TURN"]
                        = CRPRemoteControlDetailsListener.onRemoteControlDetails [1,true,"SHORT_VIDEO"]
                        """},
                {"PIN code", """
                        call sendPINCode ["1234"]
                        > 0129010431323334 < 01290100
                        = CRPPINCodeCallback.onPINCodeSentResult [true]
                        call queryPINCode
                        > 012900 < 01290001
                        = CRPPINCodeCallback.onPINCodeState [true]
                        call deletePINCode
                        > 0129ff < 0129ff00
                        = CRPPINCodeCallback.onDeletePINCodeResult [true]
                        """},
                {"user-ID binding", """
                        call setUserIdBoundListener
                        call checkUserId ["u1"]
                        > 012801027531 < 01280100
                        = CRPUserIdBoundListener.onAuthState [true]
                        call queryUserIdBound
                        > 012800 < 01280001
                        = CRPUserIdBoundListener.onBoundState [true]
                        call deleteUserId ["u1"]
                        > 0128ff027531 < 0128ff00
                        = CRPUserIdBoundListener.onDeleteState [true]
                        """},
                {"activation", """
                        call startActivation ["ACTIVATED", 1700000000000]
                        > 0506010068e5cf8b010000
                        call queryActivationState
                        > 0507 < 05070100f15365
                        = CRPActivationStateCallback.onActivationState ["ACTIVATED",*]
                        call resetActivation
                        > 0508
                        """},
                {"algorithm-key queries", """
                        call setGomoreListener
                        call querySupportGomore
                        > 0700 < 07000102
                        = CRPGomoreListener.onSupportGomore [true,2]
                        call querySavedGomoreKey
                        > 0701 < 070101
                        = CRPGomoreListener.onSavedKey [true]
                        call queryGomoreEUID
                        > 0702 < 07020a0b
                        = CRPGomoreListener.onEUID [*]
                        call sendGomoreKey ["abc"]
                        > 0703616263 < 070301
                        = CRPGomoreListener.onWriteKeyResult [true]
                        call queryGomoreVersion
                        > 070d < 070d322e372e31
                        = CRPGomoreVersionCallback.onGomoreVersion ["2.7.1"]
                        call queryGomoreLog
                        > 07ff < 07ff0102 07ff
                        = CRPGomoreLogCallback.onGomoreLog ["0102"]
                        = CRPGomoreLogCallback.onGomoreLogComplete []
                        """},
        });
    }

    /**
     * Only the script is kept; the name serves the runner's labels alone.
     */
    private final String job;

    /**
     * The runner passes a row's elements in order, so this constructor's parameters must match
     * every row in count and order, name first and script second.
     */
    public DeviceJobsTest(String name, String job) {
        this.job = job;
    }

    @Test
    public void job() throws Exception {
        // The language strips a text block's common indentation, and the block ends with a newline
        // because its closing quotes sit on a line of their own; play receives that text as it is.
        WatchJobs.play(job);
    }
}

/*
 * Runs one test per activity or health feature, each a script in the jobs() table that
 * WatchJobs.play replays against a default V2 simulated watch it creates and connects first. The
 * runner builds one instance per row, the constructor keeps the script, and job() hands it to
 * play, which registers the replies of each "> request < reply" line before the call that writes
 * it and then checks the printed lines. Days whose data arrive in pieces get their request and
 * reply lines from chunks, concatenated into the text blocks right after the call that starts the
 * day.
 */
package com.caltenex.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;

/**
 * The activity and health jobs of the library, each through its entry and a simulated watch: the
 * frames the calls write (with the follow-up requests of chunked days), the watch's answers, and
 * what reaches the listeners.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HealthJobsTest {

    // The frames of a chunked day: the request of each chunk, answered with the chunk's values.
    private static String chunks(String command, int lastChunk, String values) {
        // Builds one "> request < reply" line per chunk, the form WatchJobs.play reads as a
        // written frame followed by the watch's answers to it.
        StringBuilder lines = new StringBuilder();
        // The bound is inclusive, so lastChunk 7 yields eight lines (chunks 0 to 7) and lastChunk
        // 1 yields two.
        for (int chunk = 0; chunk <= lastChunk; chunk++) {
            // The chunk number is appended as a decimal digit after "010", e.g. chunks("0213", 7,
            // "05") requests 02130100 up to 02130107; the table uses chunk numbers 0 to 7, where
            // each stays a single hex digit.
            String request = command + "010" + chunk;
            // Each reply echoes its request and then the same values, so every chunk of a day
            // carries identical readings; with "4850" and lastChunk 1 the two replies give the
            // four readings the heart-rate job expects.
            lines.append("> ").append(request).append(" < ").append(request).append(values).append('\n');
        }
        // Each line ends in a newline, so the text block concatenated after it starts on a line of
        // its own and play, which splits on newlines, sees every line whole.
        return lines.toString();
    }

    /**
     * The name pattern "{0}" labels each run with the first element of its row, the job's
     * description.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> jobs() {
        // Each row is a name and a script: "call" lines invoke the library, "> x < y" lines are
        // the frame the call writes and the watch's answers, "= " lines are expected printed lines
        // with * as wildcard, and "send" lines are frames or SHORT_UUID:HEX notifications the
        // watch sends unasked. A "> " line without "<" expects the write but gets no answer (the
        // stop commands), and two "> " lines under one call mean the second frame is written only
        // after the first reply, as for querySleepState and queryTraining.
        return Arrays.asList(new Object[][]{
                {"steps now, history and details", """
                        call setStepsChangeListener
                        read fdd1 e80300320000bc0200
                        call queryCurrentSteps
                        = CRPStepsChangeListener.onCurrentSteps [{"steps":1000,*"calories":50,"distance":700*}]
                        send fdd1:d00700640000780500
                        = CRPStepsChangeListener.onCurrentSteps [{"steps":2000,*"calories":100,"distance":1400*}]
                        call queryHistorySteps ["YESTERDAY"]
                        > 020d01 < 020d01e803000032000000bc0200001e000000
                        = CRPStepsChangeListener.onHistorySteps ["YESTERDAY",{"steps":1000,*"calories":50,"distance":700*}]
                        call queryHistoryStepsDetails ["YESTERDAY"]
                        > 021201 < 0212016400c800
                        = CRPStepsChangeListener.onHistoryStepsDetails [{*"YESTERDAY"*[100,200]*}]
                        """},
                {"action details", """
                        call setActionDetailsListener
                        call queryActionDetails ["YESTERDAY"]
                        """ + chunks("0213", 7, "05") + """
                        = CRPActionDetailsListener.onActionDetails [{*"YESTERDAY"*[5,5,5,5,5,5,5,5]*}]
                        """},
                {"sleep history, details, state and chronotype", """
                        call setSleepChangeListener
                        call setSleepStateListener
                        call queryHistorySleep ["YESTERDAY"]
                        > 020e01 < 020e0101160002161e00171e
                        = CRPSleepChangeListener.onHistorySleepChange ["YESTERDAY",{"totalTime":90,*"lightTime":30,"deepTime":60*}]
                        call queryHistorySleepList
                        > 0704 < 070400000065
                        = CRPSleepChangeListener.onHistorySleepListChange [[*1694498816000*]]
                        call querySleepDetails [3]
                        > 070503 < 0705030100000065001c00650000e0430000b4420000a042
                        = CRPSleepChangeListener.onSleepDetails [{"id":3,*"rawStartTime":1694498816000,*"sleepTime":448.0,"sleepEfficiency":90.0,"score":80.0}]
                        call querySleepChronotype
                        > 0707 < 070701020116
                        = CRPSleepChangeListener.onSleepChronotype [{*"highConfidence":true,"bedtime":22*}]
                        call querySleepState
                        > 0230 < 023001
                        > 070a
                        = CRPSleepStateListener.onSleepStateChange [1]
                        call sendSleepEnd
                        > 070b < 070b01
                        = CRPSleepChangeListener.onSleepEnd [true]
                        """},
                {"heart rate measure, history, timed and alert", """
                        call setHeartRateChangeListener
                        call startMeasureHeartRate
                        > 010901 < 010948
                        = CRPHeartRateChangeListener.onHeartRate [72]
                        send 2a37:0048
                        = CRPHeartRateChangeListener.onRealtimeHeartRate [72]
                        call stopMeasureHeartRate
                        > 010900
                        call queryHistoryHeartRate
                        > 0209 < 0209004800000065
                        = CRPHeartRateChangeListener.onHistoryHeartRate [[{*1694498816000*72}]]
                        call enableTimingHeartRate [10]
                        > 01060a
                        call queryTimingHeartRateState
                        > 0206 < 02060a
                        = CRPHeartRateChangeListener.onTimingInterval [10]
                        call queryHistoryTimingHeartRate ["YESTERDAY"]
                        """ + chunks("020f", 1, "4850") + """
                        = CRPHeartRateChangeListener.onTimingHeartRate [{*[72,80,72,80],"timeInterval":5,"historyDay":"YESTERDAY"}]
                        call sendHeartRateAlert [true, 120]
                        > 01050178
                        call queryHeartRateAlert
                        > 0205 < 02050178
                        = CRPHeartRateAlertCallback.onHeartRateAlert [true,120]
                        """},
                {"HRV", """
                        call setHrvChangeListener
                        call startMeasureHrv
                        > 010a01 < 010a32
                        = CRPHrvChangeListener.onHrv [50]
                        call stopMeasureHrv
                        > 010a00
                        call queryHistoryHrv
                        > 020a < 020a00320000000065
                        = CRPHrvChangeListener.onHistoryHrv [[{*1694498816000*50}]]
                        call enableTimingHrv [10]
                        > 01070a
                        call queryTimingHrvState
                        > 0207 < 02070a
                        = CRPHrvChangeListener.onTimingInterval [10]
                        call queryHistoryTimingHrv ["YESTERDAY"]
                        """ + chunks("0210", 3, "3200") + """
                        = CRPHrvChangeListener.onTimingHrv [{*[50,50,50,50]*}]
                        """},
                {"blood oxygen", """
                        call setBloodOxygenChangeListener
                        call startMeasureBloodOxygen
                        > 010b01 < 010b62
                        = CRPBloodOxygenChangeListener.onBloodOxygen [98]
                        call stopMeasureBloodOxygen
                        > 010b00
                        call queryHistoryBloodOxygen
                        > 020b < 020b006200000065
                        = CRPBloodOxygenChangeListener.onHistoryBloodOxygen [[{*1694498816000*98}]]
                        call enableTimingBloodOxygen [10]
                        > 01080a
                        call queryTimingBloodOxygenState
                        > 0208 < 02080a
                        = CRPBloodOxygenChangeListener.onTimingInterval [10]
                        call queryHistoryTimingBloodOxygen ["YESTERDAY"]
                        """ + chunks("0211", 1, "62") + """
                        = CRPBloodOxygenChangeListener.onTimingBloodOxygen [{*[98,98]*}]
                        call querySupportBloodOxygenType
                        > 0225 < 022501
                        = CRPBloodOxygenChangeListener.onSupportBloodOxygenType [*]
                        """},
                {"blood pressure", """
                        call setBloodPressureListener
                        call startMeasureBloodPressure
                        > 011901 < 01197850
                        = CRPBloodPressureChangeListener.onBloodPressureChange [120,80]
                        call stopMeasureBloodPressure
                        > 011900
                        """},
                {"stress", """
                        call setStressChangeListener
                        call startMeasureStress
                        > 010e01 < 010e1e
                        = CRPStressChangeListener.onStressChange [30]
                        call stopMeasureStress
                        > 010e00
                        call queryHistoryStress
                        > 0219 < 0219001e00000065
                        = CRPStressChangeListener.onHistoryStressChange [[{*1694498816000*30}]]
                        call enableTimingStress [10]
                        > 01270a
                        call queryTimingStressState
                        > 022d < 022d0a
                        = CRPStressChangeListener.onTimingInterval [10]
                        call queryHistoryTimingStress ["YESTERDAY"]
                        """ + chunks("022f", 1, "1e") + """
                        = CRPStressChangeListener.onTimingStress [{*[30,30]*}]
                        """},
                {"temperature", """
                        call setTempChangeListener
                        call startMeasureTemp
                        > 012001 < 01206d01
                        = CRPTempChangeListener.onMeasureComplete [36.5]
                        call stopMeasureTemp
                        > 012000
                        call enableTimingTemp
                        > 010d01
                        call disableTimingTemp
                        > 010d00
                        call queryTimingTempState
                        > 0215 < 021501
                        = CRPTempChangeListener.onTimingState [*,1]
                        call queryHistoryTemp ["YESTERDAY"]
                        """ + chunks("0216", 3, "6d01") + """
                        = CRPTempChangeListener.onHistoryTempChange [{*[36.5,36.5,36.5,36.5]*}]
                        """},
                {"physical strength", """
                        call setPhysicalStrengthListener
                        call queryCurrentPhysicalStrength
                        > 070c < 070c2c01
                        = CRPPhysicalStrengthListener.onCurrentPhysicalStrength [30.0]
                        call queryFullDayPhysicalStrength ["YESTERDAY"]
                        """ + chunks("070e", 3, "2c01") + """
                        = CRPPhysicalStrengthListener.onFullDayPhysicalStrength [{*}]
                        """},
                {"voltage history", """
                        call setVoltageListener
                        call queryHistoryVoltage ["YESTERDAY"]
                        """ + chunks("021b", 7, "a00f0000".repeat(36)) + """
                        = CRPDeviceVoltageListener.onHistoryVoltage [{*4000,4000*}]
                        """},
                {"training", """
                        call setTrainingListener
                        call startTraining [1, {"type":"STEPS","goals":5000}]
                        > 010c010188130000 < 010c01
                        = CRPTrainingChangeListener.onTrainingState ["START"]
                        call sendTrainingState ["PAUSE", {"type":"STEPS","goals":5000}]
                        > 010c020188130000
                        call queryTrainingState
                        > 0217 < 02170502
                        = CRPTrainingChangeListener.onTrainingState [5,"PAUSE"]
                        call querySupportTraining
                        > 020c < 020c00010282
                        = CRPTrainingChangeListener.onSupportTrainingList [[1,2,130]]
                        call queryHistoryTraining
                        > 021400 < 0214010000006505
                        = CRPTrainingChangeListener.onHistoryTrainingChange [[{*1694498816000,*5}]]
                        call queryTraining [3]
                        > 02140203 < 0214030300000065100e00651e000005e8030000bc0200003200010088130000
                        > 021404030000 < 02140503ffff4850
                        = CRPTrainingChangeListener.onTrainingChange [{"type":5,*"steps":1000,"distance":700,"calories":50,"goalType":1,"goalValue":5000,"hrList":[72,80]}]
                        call queryDailyTraining [2]
                        > 070902 < 0709020700000000000065100e0065bc02000032000000
                        = CRPTrainingChangeListener.onDailyTrainingChange [{*"id":7,*"distance":700,"calories":50}]
                        call queryHistoryDailyTraining
                        > 0708 < 070800000065
                        = CRPTrainingChangeListener.onHistoryDailyTrainingChange [[*]]
                        call sendTrainingGoalsComplete [1]
                        > 030c0101
                        send 030c01
                        = CRPTrainingChangeListener.onGoalsReached ["STEPS"]
                        """},
        });
    }

    /**
     * The script played by this instance; the row's name is not kept, as the runner only uses it
     * to label the run.
     */
    private final String job;

    /**
     * The runner passes each row's elements as constructor arguments in row order, so the
     * parameters must stay name first, then job.
     */
    public HealthJobsTest(String name, String job) {
        this.job = job;
    }

    /**
     * One test method serves every row; the runner repeats it once per instance built from jobs().
     */
    @Test
    public void job() throws Exception {
        // play matches the expected lines as an ordered subsequence of the printed ones, so extra
        // printed lines in between are allowed, and fails naming the first expected line it never
        // reached together with everything printed. Its finally block disconnects the watch and
        // runs "wait 0" even when a script line throws, so no connection is left open for the next
        // row.
        WatchJobs.play(job);
    }
}

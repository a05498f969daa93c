package com.tm.autotest;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;
import com.dalvetix.PlaybackTracker;
import com.dalvetix.ProgressCallback;
import com.dalvetix.SpeedTestRunner;

/**
 * <h1>TestRunner</h1>
 * <p/>
 * <p/>
 * The TestRunner runs the test phases enabled in the speed test settings of
 * an {@link AutoTask} one after another and reports the state of the task
 * back to its {@link TaskListener}.</p>
 * <p/>
 * <p/>
 * A task is only started if the radio is on and the battery level is not
 * below the configured limit, unless the device is plugged in.</p>
 *
 * @see SpeedTestRunner
 * @see TaskListener
 */
public final class TestRunner implements Handler.Callback {
    /**
     * Runs the enabled test phases of a speed test task in turn on its own handler and reports the
     * task state to the controller.
     */
    SpeedTestRunner speedTest;
    int startCount;
    private int minBattery;
    PowerManager.WakeLock wakeLock;
    boolean stopped;
    Context context;
    AutoTask task;
    final SpeedTestRunner testEngine;
    TaskListener controllerListener;
    private int[] testFlags;
    private final ProgressCallback resultListener;
    int pendingCount;
    private int phase;
    int[] bestValues;
    PlaybackTracker videoTest;
    int taskIndex;
    private Handler handler;

    /**
     * Create and initialize an instance of the TestRunner class.
     */
    public TestRunner(TaskListener controller, AutoTask task) {
        super();
        // Six slots indexed by the AutoTestKind ordinal. A nonzero value is the code passed to
        // runTest(); tests run in slot order, not code order.
        testFlags = new int[] {
                0, 0, 0, 0, 0, 0
        };
        bestValues = new int[] {
                Integer.MIN_VALUE, Integer
                .MIN_VALUE
        };
        taskIndex = 0;
        resultListener = new TaskEventListener(this);
        this.task = task;
        this.context = CoreMediator.getContext();
        this.controllerListener = controller;
        this.handler = new Handler(this);
        // The task and its stConfig must not be null: config is dereferenced below without a
        // check.
        AutoTestSettings config = task != null ? task.stConfig : null;
        this.minBattery = config != null ? config.getInt("tm.core.st" +
                ".auto.battlimit", -1) : -1;
        this.speedTest = config != null ? SpeedTestRunner.create(this.context, config) : null;
        this.testEngine = SpeedTestRunner.create(this.context, config);
        this.testEngine.setResultListener(this.resultListener);
        int index = AutoTestKind.DOWNLOAD.ordinal();
        if (config.getBoolean("tm.core.st.flag.dl", false)) {
            this.testFlags[index] = 2;
        }
        if (config.getBoolean("tm.core.st.flag.ul", false)) {
            this.testFlags[AutoTestKind.UPLOAD.ordinal()] = 3;
        }
        if (config.getBoolean("tm.core.st.flag.httping", false)) {
            this.testFlags[AutoTestKind.PING_HTTP.ordinal()] = 6;
        }
        if (config.getBoolean("tm.core.st.flag.ping", false)) {
            this.testFlags[AutoTestKind.PING_ICMP.ordinal()] = 4;
        }
        if (config.getBoolean("tm.core.st.flag.web", false)) {
            this.testFlags[AutoTestKind.WEBSITE.ordinal()] = 5;
        }
        if (config.getBoolean("tm.core.st.flag.video", false)) {
            this.testFlags[AutoTestKind.VIDEO.ordinal()] = 8;
            // videoTest exists only when the video flag is set; startVideoTest and finishVideoTest
            // rely on it.
            this.videoTest = new PlaybackTracker(this.testEngine.getHandler());
        }
        // Phase 0 makes the first runNext() run test 0 before any flagged test.
        this.phase = 0;
    }

    public final void start() {
        int battery = BatteryState.getPlugged();
        int percent = BatteryState.getLevel();
        TaskResult reason;
        if (NetworkUtils.isDataConnected()) {
            // The limit is ignored while plugged into AC, USB or wireless. Limit 20, level 15,
            // unplugged fails; a limit of -1 never fails.
            if (percent < this.minBattery && battery != BatteryManager.BATTERY_PLUGGED_AC
                    && battery != BatteryManager.BATTERY_PLUGGED_USB
                    && battery != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                reason = TaskResult.FAILED_REASON_BATTERY_LEVEL;
            } else {
                reason = TaskResult.PASSED;
            }
        } else {
            reason = TaskResult.FAILED_REASON_RADIO_OFF;
        }
        if (reason == TaskResult.PASSED) {
            this.stopped = false;
            // Releases any earlier lock so a repeated start never holds two.
            if (this.wakeLock != null) this.wakeLock.release();
            PowerManager pm = (PowerManager) context.getSystemService(Context
                    .POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on; ON_AFTER_RELEASE keeps it on briefly
                // after finishTask releases the lock.
                this.wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
                        "AutoSpeedTest Wakelock");
                this.wakeLock.acquire();
            }
            this.testEngine.registerPhoneListener();
            CoreMediator.getInstance().storeData("network");
            // Posted, not called: runNext runs later on this handler's looper.
            this.handler.sendEmptyMessage(9999);
            if (this.controllerListener != null) this.controllerListener
                    .onTaskStarted(this.task);
        } else {
            if (this.task != null) {
                // A failed run condition is reported as stopped (logged and, when queued, the next
                // task scheduled) before the engine stops.
                this.task.state = TaskState.RUN_CONDITION_FAILED;
                this.task.result = reason;
                if (this.controllerListener != null) this.controllerListener
                        .onTaskStopped(this.task);
                this.stop();
            }
        }
    }

    public final void stop() {
        this.testEngine.abort();
        this.stopped = true;
        this.testEngine.unregisterPhoneListener();
        // The same message runNext sends when no phase is left.
        this.testEngine.getHandler().sendEmptyMessage(1);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 9999:
                    runNext();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
        // Exceptions are logged, not rethrown, so the looper keeps running. Returning false also
        // runs the plain Handler's handleMessage, which does nothing.
        return false;
    }

    /**
     * Runs the next test phase. The order how the tests are executed is
     * defined by the order of the testFlag array; each flag is reset once its
     * test has been started.
     * <p/>
     * When all tests are done, the engine is told to stop. If the radio is
     * off, the complete test campaign will be stopped.
     */
    final void runNext() {
        if (!stopped) {
            // Only the first call runs this phase; phase then stays -1 and later calls walk the
            // flags.
            if (phase >= 0) {
                testEngine.runTest(phase);
                phase = -1;
                return;
            } else {
                pendingCount = 0;
                bestValues[0] = Integer.MIN_VALUE;
                bestValues[1] = Integer.MIN_VALUE;
                taskIndex = 0;
            }
            for (int i = 0; i < testFlags.length; i++) {
                if (testFlags[i] > 0) {
                    int item = testFlags[i];
                    testFlags[i] = 0; // reset to mark as done
                    // The radio is checked before each phase; if it is off the flag is already
                    // cleared and the whole run stops.
                    if (NetworkUtils.isDataConnected()) {
                        task.runIndex = i;
                        if (controllerListener != null) controllerListener
                                .onTaskAborted(task);
                        // this is triggered before each test in the chain!
                        if (item == 5) {
                            Handler mainHandler = new Handler(Looper
                                    .getMainLooper());
                            mainHandler.post(new TestPageLoader(this));
                            return;
                        } else if (item == 8) {
                            testEngine.getHandler()
                                    .sendEmptyMessageDelayed
                                            (705, 1000);
                            return;
                        } else {
                            testEngine.runTest(item);
                            return;
                        }
                    }
                    stop();
                    return;
                }
            }
            // No flag left: all phases are done.
            testEngine.getHandler().sendEmptyMessage(1);
            return;
        }
    }

    /**
     * Maps a state code of the test engine to the kind of test it belongs to
     * (its AutoTestKind ordinal plus 1), or 0 if there is none.
     */
    static int kindForState(int state) {
        // Bounds are exclusive: 305 gives PING_ICMP, while 100, 200, 300, 310 and 400 give 0;
        // only 401 to 403 give WEBSITE.
        return 100 < state && state < 200 ? AutoTestKind.DOWNLOAD.ordinal() + 1
                : 200 < state && state < 300 ? AutoTestKind.UPLOAD.ordinal() + 1
                : 300 < state && state < 310 ? AutoTestKind.PING_ICMP.ordinal() + 1
                : 310 < state && state < 400 ? AutoTestKind.PING_HTTP.ordinal() + 1
                : 400 < state && state <= 403 ? AutoTestKind.WEBSITE.ordinal() + 1 : 0;
    }

    static int resetStartCount(TestRunner runner) {
        runner.startCount = 0;
        return 0;
    }

    /**
     * Runs the next test phase, but only once until the count is reset.
     */
    static void startIfIdle(TestRunner runner) {
        // Runs runNext once until resetStartCount() clears the count; TestPageLoader clears it
        // before loading its page.
        if (runner.startCount == 0) {
            runner.startCount++;
            runner.runNext();
        }
    }

    static void startVideoTest(TestRunner runner) {
        runner.testEngine.captureEnvPre();
        // finishVideoTest removes this message, so it is delivered only if the video has not
        // finished within 35000 ms.
        runner.testEngine.getHandler().sendEmptyMessageDelayed(700, 35000L);
        runner.videoTest.startPlayback(runner.testEngine.videoUrl, runner.context);
    }

    static void finishVideoTest(TestRunner runner) {
        runner.testEngine.captureEnvPost();
        runner.videoTest.stopPlayback();
        runner.testEngine.setMediaStats(runner.videoTest);
        runner.testEngine.runTest(8);
        runner.testEngine.getHandler().removeMessages(700);
        runner.runNext();
    }

    /**
     * Releases the wake lock and, unless the runner was stopped, reports the
     * task as successfully completed.
     */
    static void finishTask(TestRunner runner) {
        if (runner.wakeLock != null) {
            runner.wakeLock.release();
        }
        // Cleared so a later start() or finishTask() does not release the same lock again.
        runner.wakeLock = null;
        // A stopped run reports no completion.
        if (!runner.stopped) {
            runner.task.state = TaskState.SUCCESS;
            if (runner.controllerListener != null) {
                runner.controllerListener.onTaskCompleted(runner.task);
            }
        }
    }

}

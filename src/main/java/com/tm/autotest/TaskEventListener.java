package com.tm.autotest;

import com.dalvetix.ProgressCallback;

/**
 * Receives the phase codes of the speed test engine and moves the {@link TestRunner} on: the end
 * of the engine's start (10) and the end of download (100), upload (200), ICMP ping (300) and HTTP
 * ping (310) start the next test; the page events of the website test start it once; 701 and 700
 * start and finish the video test; 1, the end of the run, finishes the task and its thread.
 */
final class TaskEventListener implements ProgressCallback {

    final TestRunner runner;
    private boolean finished;

    TaskEventListener(TestRunner runner) {
        super();
        this.runner = runner;
        this.finished = false;
    }

    @Override
    public final void onProgress(int phase, int progress, int value) {
        // After the end of the run, late events of the engine change nothing.
        if (finished) {
            return;
        }
        switch (phase) {
            case 10:
            case 100:
            case 200:
            case 300:
            case 310:
                runner.runNext();
                break;
            case 701:
                TestRunner.startVideoTest(runner);
                break;
            case 700:
                TestRunner.finishVideoTest(runner);
                break;
            case 1:
                finished = true;
                TestRunner.finishTask(runner);
                InterruptibleThread thread = runner.task.thread;
                if (thread != null) {
                    thread.interrupt();
                }
                break;
            default:
                if (TestRunner.kindForState(phase) == AutoTestKind.WEBSITE.ordinal() + 1) {
                    TestRunner.startIfIdle(runner);
                }
                break;
        }
    }
}

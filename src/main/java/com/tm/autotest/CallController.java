package com.tm.autotest;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.zalrerix.monitoring.BatteryState;
import com.zalrerix.monitoring.CoreMediator;

/**
 * <h1>CallController</h1>
 * <p/>
 * Runs one call task on the task's thread, set by the task's {@link CallConfig}:
 * <ul>
 * <li>MO_CALL: calls the configured number, holds the call for the configured duration (seconds)
 * and hangs up.</li>
 * <li>MT_CALL: for one execution period, answers an incoming call from the configured number
 * (any number if none is set), holds it for the configured duration if one is set, and completes
 * when the call ends.</li>
 * </ul>
 * The microphone is muted during the call if the config says so. The task needs the radio in
 * service and, unless the device is plugged in, a battery level not below the configured limit;
 * otherwise it is stopped with RUN_CONDITION_FAILED. The listener gets onTaskStarted,
 * onTaskAborted when the call is set up, and onTaskCompleted when it is over.
 */
final class CallController implements Runnable {

    final TaskListener listener;
    final AutoTask task;
    final Context context;
    private Handler handler;
    private PhoneStateListener phoneListener;
    private boolean stopped;
    private boolean callActive;
    private boolean muted;
    private boolean muteBefore;
    private long callStart;

    CallController(TaskListener listener, AutoTask task) {
        super();
        this.listener = listener;
        this.task = task;
        this.context = CoreMediator.getContext();
        this.stopped = false;
        this.callActive = false;
    }

    /**
     * Called on the task's thread, whose Looper runs the call's timers and phone state callbacks.
     */
    final void start() {
        this.handler = new Handler(Looper.myLooper());
        CallConfig config = task.callConfig;
        TaskResult reason = checkRunCondition(config.getInt(CallConfig.KEY_BATTERY_LIMIT, -1));
        if (reason != TaskResult.PASSED) {
            task.state = TaskState.RUN_CONDITION_FAILED;
            task.result = reason;
            listener.onTaskStopped(task);
            stop();
            return;
        }
        listener.onTaskStarted(task);
        if (config.getCallType() == CallType.MT_CALL) {
            waitForCall();
        } else {
            placeCall();
        }
    }

    /**
     * Ends the run: hangs up a call still going, restores the microphone and ends the thread.
     */
    final synchronized void stop() {
        if (!stopped) {
            stopped = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (phoneListener != null) {
                TelephonyManager tm = CoreMediator.getTelephonyManager();
                if (tm != null) {
                    tm.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
                }
                phoneListener = null;
            }
            if (callActive) {
                endCall();
            }
            setMute(false);
            if (handler != null) {
                handler.getLooper().quit();
            }
        }
    }

    private static TaskResult checkRunCondition(int minBattery) {
        int plugged = BatteryState.getPlugged();
        ServiceState service = CoreMediator.getInstance().getServiceState();
        if (service == null || service.getState() != ServiceState.STATE_IN_SERVICE) {
            return TaskResult.FAILED_REASON_RADIO_OFF;
        }
        if (BatteryState.getLevel() < minBattery && plugged != BatteryManager.BATTERY_PLUGGED_AC
                && plugged != BatteryManager.BATTERY_PLUGGED_USB
                && plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            return TaskResult.FAILED_REASON_BATTERY_LEVEL;
        }
        return TaskResult.PASSED;
    }

    private void placeCall() {
        String number = task.callConfig.getString(CallConfig.KEY_MO_NUM, "");
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setMute(task.callConfig.getBoolean(CallConfig.KEY_MUTE, false));
        context.startActivity(call);
        onCallSetUp();
    }

    private void waitForCall() {
        phoneListener = new CallStateListener(this);
        TelephonyManager tm = CoreMediator.getTelephonyManager();
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Without a call in this period, run() ends the run before the next one starts.
        if (task.executionPeriod > 1000L) {
            handler.postDelayed(this, task.executionPeriod - 1000L);
        }
    }

    /**
     * The timer of the run: at the end of the call duration it finishes the call; while an MT
     * task still waits, it ends the run unanswered.
     */
    @Override
    public final void run() {
        if (callActive) {
            finishCall();
        } else if (!stopped) {
            stop();
            listener.onTaskStopped(task);
        }
    }

    final void onCallStateChanged(int state, String incomingNumber) {
        if (stopped) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_RINGING && !callActive) {
            String number = task.callConfig.getString(CallConfig.KEY_MO_NUM, "");
            if (number.length() == 0 || (incomingNumber != null
                    && PhoneNumberUtils.compare(number, incomingNumber))) {
                handler.removeCallbacks(this);
                acceptCall();
                setMute(task.callConfig.getBoolean(CallConfig.KEY_MUTE, false));
                onCallSetUp();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && callActive) {
            callActive = false;
            finishCall();
        }
    }

    /**
     * An MT call without a configured duration lasts until the caller hangs up.
     */
    private void onCallSetUp() {
        callActive = true;
        callStart = System.currentTimeMillis();
        listener.onTaskAborted(task);
        long duration = task.callConfig.getLong(CallConfig.KEY_MO_DURATION);
        if (duration > 0 || task.callConfig.getCallType() == CallType.MO_CALL) {
            handler.postDelayed(this, duration * 1000L);
        }
    }

    private void finishCall() {
        if (stopped) {
            return;
        }
        long callEnd = System.currentTimeMillis();
        if (task.logger instanceof StepTaskRecord) {
            ((StepTaskRecord) task.logger).steps = new String[] {
                    task.callConfig.getCallType().toString(),
                    task.callConfig.getString(CallConfig.KEY_MO_NUM, ""),
                    String.valueOf(callStart), String.valueOf(callEnd)
            };
        }
        stop();
        task.state = TaskState.SUCCESS;
        listener.onTaskCompleted(task);
    }

    private void setMute(boolean mute) {
        AudioManager audio = CoreMediator.getAudioManager();
        if (audio != null) {
            if (mute) {
                muteBefore = audio.isMicrophoneMute();
                audio.setMicrophoneMute(true);
                muted = true;
            } else if (muted) {
                audio.setMicrophoneMute(muteBefore);
                muted = false;
            }
        }
    }

    private void acceptCall() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                TelecomManager telecom = (TelecomManager) context
                        .getSystemService(Context.TELECOM_SERVICE);
                telecom.acceptRingingCall();
            }
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
    }

    private void endCall() {
        callActive = false;
        try {
            if (Build.VERSION.SDK_INT >= 28) {
                TelecomManager telecom = (TelecomManager) context
                        .getSystemService(Context.TELECOM_SERVICE);
                telecom.endCall();
            }
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
    }
}

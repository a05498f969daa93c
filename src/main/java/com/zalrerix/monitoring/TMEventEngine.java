/*
 * Turns monitoring events into user notifications. sendEvent queues a Handler message, and
 * handleMessage finds the active task for the event's ordinal. It applies two per-task counters
 * kept in preferences and passes qualifying events to scheduleEvent, which either shows the
 * notification at once or sets an alarm whose broadcast returns to onReceive. Both display paths
 * go through the static pendingEvents queue under queueLock. cancelPendingEvents removes queued
 * messages and the alarms recorded in events.
 */
package com.zalrerix.monitoring;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.tm.corelib.ROEvent;
import com.tm.corelib.ROEventType;
import com.tm.database.NetworkUtils;
import com.tm.notification.NotificationData;
import com.tm.prefs.local.PrefStore;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.Drawable2;
import com.tm.schedule.NotificationTask;
import com.tm.schedule.ScheduledTask;
import com.tm.schedule.TaskManager;
import com.tm.schedule.TaskRule;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TMEventEngine extends BroadcastReceiver implements Handler.Callback {

  private static final String                      ACTION                      = "TM_EVENT_DELAYED";
  private static final String                      EXTRA_EVENT                 = "TM_EVENT_DELAYED_EXTRA";
  private static final int                         EVENT_NOTIFICATION_ID       = 130;

  private static final ArrayList<ROEvent> pendingEvents               = new ArrayList<ROEvent>();
  private static final Object                      queueLock                   = new Object();
  /**
   * Holds the events that have an alarm set, kept so cancelPendingEvents can cancel those alarms.
   */
  List<ROEvent> events = new ArrayList<ROEvent>();

  private Handler                                  handler;

  private Context                                  context;
  private PowerManager.WakeLock                    wakeLock;

  TaskManager                           eventStore;

  Calendar calendar;

  /**
   * The Handler takes this object as its callback and binds to the calling thread's Looper, so
   * that thread needs one.
   */
  TMEventEngine() {
    this.handler = new Handler(this);
    this.eventStore = CoreMediator.getInstance().getTrafficData();
    this.calendar = Calendar.getInstance();
    this.calendar.setTimeInMillis(System.currentTimeMillis());
    this.context = CoreMediator.getContext();

    final IntentFilter triggerReceiverFilter = new IntentFilter();
    triggerReceiverFilter.addAction(ACTION);
    CoreMediator.getContext().registerReceiver(this,
        triggerReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
  }

  private static PendingIntent createAlarmIntent(
      final ROEvent event) {
    // setPackage limits the broadcast to this app.
    final Intent intent = new Intent(ACTION).setPackage(CoreMediator.getContext().getPackageName());
    intent.putExtra(EXTRA_EVENT, event);
    // Request code never changes and PendingIntent matching ignores extras, so every event maps
    // to one alarm intent, which carries the latest event.
    return PendingIntent.getBroadcast(CoreMediator.getContext(), 1,
        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Returns true on every numEvent-th call and resets the stored count to 0; otherwise it stores
   * the incremented count. For example, numEvent 3 gives false, false, true. When numEvent is 1 or
   * less it returns false without touching preferences.
   */
  private static boolean checkRoEventCount(final String idstr,
      final int numEvent) {
    boolean ret = false;
    final String key = idstr + "_roEventCount";

    if (numEvent > 1) {
      int eventCount = PrefStore.getInt2(key, 0) + 1;

      if (eventCount >= numEvent)
        ret = true;
      else
        ret = false;

      final PrefsEditor editor = new PrefsEditor();
      editor.putInt(key, ret ? 0 : eventCount);
      editor.commit();
    }

    return ret;
  }

  /**
   * Works like checkRoEventCount under a separate key, except that numEvent of 1 or less returns
   * true, so every event passes.
   */
  private static boolean checkTmEventCount(final String idstr,
      final int numEvent) {
    boolean ret = true;
    final String key = idstr + "_tmEventCount";

    if (numEvent > 1) {
      final int eventCount = PrefStore.getInt2(key, 0) + 1;

      if (eventCount >= numEvent)
        ret = true;
      else
        ret = false;

      final PrefsEditor editor = new PrefsEditor();
      editor.putInt(key, ret ? 0 : eventCount);
      editor.commit();
    }

    return ret;
  }

  private AlarmManager getAlarmManager() {
    return (AlarmManager) this.context
        .getSystemService(Context.ALARM_SERVICE);
  }

  /**
   * Returns the first task active now whose type matches and whose rule type is the ordinal as
   * text, such as "2". It returns null when there is no store or no match.
   */
  private ScheduledTask findEventTask(final String eventType,
      final int ordinal) {
    ScheduledTask ret = null;

    if (eventStore != null) {
      final long now = System.currentTimeMillis();
      final List<ScheduledTask> events =
          eventStore.getActiveTasks(now);

      if (!events.isEmpty())
        for (ScheduledTask current : events)
          if (current != null && current.type.equals(eventType)
              && current.hasRule
              && current.rule.type.equals(String.valueOf(ordinal))) {
            ret = current;
            break;
          }
    }

    return ret;
  }

  /**
   * Releasing any held lock first keeps this instance to at most one lock.
   */
  private void acquireWakeLock() {
    if (wakeLock != null)
      wakeLock.release();

    final PowerManager pm = (PowerManager) this.context
        .getSystemService(Context.POWER_SERVICE);

    if (pm != null) {
      wakeLock = pm.newWakeLock(
          PowerManager.FULL_WAKE_LOCK
              | PowerManager.ACQUIRE_CAUSES_WAKEUP
              | PowerManager.ON_AFTER_RELEASE, "TMEventEngine Wakelock");
      wakeLock.acquire();
    }
  }

  /**
   * Callers also run this on paths that took no lock, and then it only clears the field.
   */
  private void releaseWakeLock() {
    if (wakeLock != null)
      wakeLock.release();

    wakeLock = null;
  }

  /**
   * Shows each queued event as a notification and empties the queue.
   */
  private static void drainPendingEvents() {
    synchronized (queueLock) {
      final Context context = CoreMediator.getContext();
      final NotificationManager manager =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The lock covers the whole loop, so events added by another thread cannot be wiped by
      // clear() before they are shown.
      for (final ROEvent event : pendingEvents) {
        final Notification notification = NotificationData.build(context, Drawable2.ic_stat_notify_app_icon,
            event.getTickerText(), event.getTitle(), event.getContent(), null);
        notification.extras.putCharSequence(Notification.EXTRA_SUB_TEXT, event.getSummary());
        if (event.hasTone())
          notification.defaults |= Notification.DEFAULT_SOUND;
        // All notifications share id 130, so each one replaces the last and only the final queued
        // event stays visible.
        manager.notify(EVENT_NOTIFICATION_ID, notification);
      }
      pendingEvents.clear();
    }
  }

  /**
   * A TIME_EVENT is dropped while one with the same ordinal is already queued, including the
   * delayed re-arm message, so ticks do not pile up.
   */
  final void sendEvent(final MonitorEvent event) {
    if (handler != null) {
      final Message tick = new Message();
      tick.what = event.eventOrdinal;

      if (event.extras != null)
        tick.setData(event.extras);

      if (event.event != EventType.TIME_EVENT
          || !handler.hasMessages(event.eventOrdinal))
        handler.sendMessage(tick);
    }
  }

  @Override
  public boolean handleMessage(final Message msg) {
    // msg.what must be a valid index into the EventType values. getData yields an empty Bundle for
    // messages sent without data, such as the re-arm tick.
    final EventType event = EventType.copyValues()[msg.what];
    final Bundle extras = msg.getData();

    switch (event) {
      case TIME_EVENT:
        final MonitorEvent ev = new MonitorEvent(event, extras);
        final ScheduledTask task = findEventTask("event_task",
            ev.eventOrdinal);

        if (task != null && task.hasRule && task.hasAction
            && !task.isCompleted()) {
          final TaskRule rule = task.rule;
          boolean inTm = true;
          boolean inRo = false;
          // Example with numEvents 2 and recurrence 3: odd events fail checkTmEventCount, and
          // events 2 and 4 schedule a notification. Event 6 completes the task without scheduling
          // one. With recurrence 1, the first passing event completes the task and still schedules
          // its notification.
          inTm = checkTmEventCount(task.id, rule.numEvents);

          if (inTm)
            inRo = checkRoEventCount(task.id, rule.recurrence);

          if (inRo || inTm && rule.recurrence == 1)
            task.complete();

          // A notification is scheduled only when checkTmEventCount passes and checkRoEventCount
          // does not.
          if (!inTm || inRo)
            inTm = false;

          if (inTm) {
            scheduleEvent(task, rule);
            // The timer is re-armed only after a notification is scheduled, intervalSec later, so
            // 300 gives 300000 ms. If the tm counter fails, no new tick is posted.
            if (rule.intervalSec > 0) {
              handler.removeMessages(ev.eventOrdinal);
              handler.sendEmptyMessageDelayed(ev.eventOrdinal,
                  rule.intervalSec * 1000L);
            }
          }
        }
        break;
      case REDIALING_EVENT:
        final MonitorEvent ev2 = new MonitorEvent(event, extras);
        int callDur = 0;
        int timespan = 0;

        if (ev2.extras != null) {
          callDur = ev2.extras.getInt("CALL_DUR", 0);
          timespan = ev2.extras.getInt("CALL_TIMESPAN", 0);
        }

        ScheduledTask task2 = findEventTask("event_task",
            ev2.eventOrdinal);

        if (task2 != null && task2.hasRule && task2.hasAction
            && !task2.isCompleted()) {
          final TaskRule rule = task2.rule;
          // All three limits are inclusive: with 5 to 60 s calls and a 30 s timespan, a 10 s call
          // redialed after 20 s qualifies. Missing extras count as 0.
          boolean inTime =
              callDur >= rule.redialMinDurSec
                  && callDur <= rule.redialMaxDurSec
                  && timespan <= rule.redialTimespanSec;

          if (inTime) {
            boolean inTm = true;
            boolean inRo = false;

            inTm = checkTmEventCount(task2.id, rule.numEvents);

            if (inTm)
              inRo = checkRoEventCount(task2.id, rule.recurrence);

            if (inRo || inTm && rule.recurrence == 1)
              task2.complete();

            if (!inTm || inRo)
              inTm = false;

            inTime = inTm;
          }

          if (inTime)
            scheduleEvent(task2, rule);
        }
        break;
      default:
        break;
    }

    return false;
  }

  /**
   * Only a "notif" action yields an ROEvent; any other action schedules nothing.
   */
  private void scheduleEvent(ScheduledTask task, TaskRule rule) {
    final NotificationTask notification = task.action;
    ROEvent condition = null;
    if (notification != null && notification.type.equals("notif")) {
      condition = new ROEvent();
      condition.setType(ROEventType.NOTIFICATION);
      condition.setTickerText(notification.tickerText);
      condition.setTitle(notification.title);
      condition.setSummary(notification.summary);
      condition.setContent(notification.content);
      condition.setTone(notification.tone);
    }

    final ROEvent entry = condition;
    if (entry != null) {
      int startHour = rule.hourStart;
      int endHour = rule.hourEnd;
      SimpleDateFormat df =
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ");
      long delayForDay = 0;

      long deliveryTime = 0;
      long now = System.currentTimeMillis();

      // The window bounds become today at hourStart:00 and today at hourEnd:00.
      calendar.setTimeInMillis(now);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MINUTE, 0);

      String str = "current: " + df.format(calendar.getTime());

      calendar.set(Calendar.HOUR_OF_DAY, startHour);
      deliveryTime = calendar.getTimeInMillis();
      str += "\n" + "start hour: " + df.format(calendar.getTime());

      calendar.set(Calendar.HOUR_OF_DAY, endHour);
      long restingTime = calendar.getTimeInMillis();
      str += "\n" + "end hour: " + df.format(calendar.getTime());

      // Outside the window, the wait runs to the next start hour. With hours 9 to 21, 07:15 waits
      // 1 h 45 min, and 22:30 waits 10 h 30 min until tomorrow's 09:00. Inside the window the wait
      // stays 0.
      if (now > restingTime || now < deliveryTime) {
        if (now < deliveryTime)
          deliveryTime = Math.abs(deliveryTime - now);
        else {
          calendar.set(Calendar.HOUR_OF_DAY, startHour);
          calendar.add(Calendar.DAY_OF_YEAR, 1);
          deliveryTime = calendar.getTimeInMillis();
          deliveryTime = Math.abs(deliveryTime - now);
        }

        delayForDay = deliveryTime;
      }

      // The rule's minutes act as a floor: inside the window, a 15-minute delay gives 900000 ms.
      long delay = rule.timeDelayMinCopy;
      long max = Math.max(delayForDay, delay * 60 * 1000);

      boolean useAlarmSetExact = false;
      if (max > 0) {
        final AlarmManager mgr = getAlarmManager();
        final PendingIntent intent = createAlarmIntent(entry);

        // Cancelling first replaces any earlier alarm, since all events share one PendingIntent.
        if (intent != null)
          mgr.cancel(intent);

        try {
          // From API 19, setExact is called by reflection with type 0, which is the value of
          // RTC_WAKEUP. Any exception falls back to set with the same delay.
          if (NetworkUtils.getSdkVersion() >= 19) {
            final Class<?> klass = Class.forName(mgr.getClass().getName());

            Method setExact = null;
            setExact =
                klass.getDeclaredMethod("setExact", int.class, long.class, PendingIntent.class);

            setExact.setAccessible(true);

            Object params2[] = { 0, (System.currentTimeMillis() + max), intent };
            setExact.invoke(mgr, params2);

            useAlarmSetExact = true;
          }
        } catch (Exception e) {}
        
        if (!useAlarmSetExact)
          mgr.set(AlarmManager.RTC_WAKEUP, max
              + System.currentTimeMillis(), intent);

        if (!events.contains(entry))
          events.add(entry);
      } else {
        // A zero delay shows the notification now and takes a wake lock only if the screen is off.
        if (!CoreMediator.getInstance().isScreenOn())
          acquireWakeLock();

        synchronized (queueLock) {
          pendingEvents.add(entry);
        }
        drainPendingEvents();
        releaseWakeLock();
      }
    }
  }

  /**
   * Acts only when some event type still has messages queued. The first such type cancels every
   * recorded alarm and clears events, so alarms stay set when the handler queue is empty.
   */
  final void cancelPendingEvents() {
    final EventType[] eventTypes = EventType.copyValues();

    for (final EventType type : eventTypes) {
      if (handler != null
          && handler.hasMessages(type.ordinal())) {
        handler.removeMessages(type.ordinal());

        if (!this.events.isEmpty())
          for (final ROEvent entry : this.events) {
            final PendingIntent intent =
                createAlarmIntent(entry);

            if (intent != null) {
              final AlarmManager mgr = getAlarmManager();
              mgr.cancel(intent);

            }
          }

        this.events.clear();
      }
    }
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Handles only this engine's action when it carries an event extra. Here the wake lock is
    // taken whatever the screen state.
    if (intent != null && intent.getAction().equals(ACTION)
        && intent.hasExtra(EXTRA_EVENT)) {
      acquireWakeLock();
      synchronized (queueLock) {
        pendingEvents.add((ROEvent) intent.getParcelableExtra(EXTRA_EVENT));
      }
      drainPendingEvents();
      releaseWakeLock();
    }
  }
}

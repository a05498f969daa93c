package com.tm.autotest;

import com.tm.prefs.local.PrefStore;
import com.zalrerix.monitoring.CoreMediator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>TaskStore</h1>
 * <p/>
 * The task configuration of the {@link AutoTestController}: the tasks and whether they run one
 * after the other (queued) or each on its own alarm. save() keeps it in the autotest setting of
 * {@link PrefStore}.
 */
public final class TaskStore {

    public List<AutoTask> tasks;
    public boolean tasksQueued;
    public boolean rootLevel;

    public TaskStore() {
        super();
        this.tasks = new ArrayList<>();
        this.tasksQueued = false;
        this.rootLevel = false;
    }

    public final void addTask(AutoTask task) {
        this.tasks.add(task);
    }

    /**
     * Stores the configuration as JSON in the autotest setting.
     */
    public final void save() {
        JSONObject object = new JSONObject();
        try {
            object.put("queued", tasksQueued);
            object.put("root", rootLevel);
            JSONArray list = new JSONArray();
            for (AutoTask task : tasks) {
                JSONObject item = new JSONObject();
                item.put("id", task.id);
                item.put("type", task.type.toString());
                item.put("period", task.executionPeriod);
                item.put("times", task.executionTimes);
                item.put("timeout", task.timeOutSec);
                if (task.stConfig != null) {
                    item.put("st", task.stConfig.toJson());
                }
                if (task.callConfig != null) {
                    item.put("call", task.callConfig.toJson());
                }
                list.put(item);
            }
            object.put("tasks", list);
            PrefStore.setAutotestCfg(object.toString());
        } catch (Exception ex) {
            CoreMediator.logError(ex);
        }
    }

    /**
     * Reads the configuration that save() stored; the tasks keep their ids, so the alarms set
     * before a restart still find them. Without a stored configuration the store is empty.
     */
    static TaskStore load() {
        TaskStore store = new TaskStore();
        String stored = PrefStore.getAutotestCfg();
        if (stored.length() > 0) {
            try {
                JSONObject object = new JSONObject(stored);
                store.tasksQueued = object.optBoolean("queued", false);
                store.rootLevel = object.optBoolean("root", false);
                JSONArray list = object.getJSONArray("tasks");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    AutoTask task = new AutoTask(TaskType.valueOf(item.getString("type")));
                    task.id = item.getLong("id");
                    task.executionPeriod = item.getLong("period");
                    task.executionTimes = item.getLong("times");
                    task.timeOutSec = item.getInt("timeout");
                    if (item.has("st")) {
                        task.stConfig = new AutoTestSettings(item.getJSONObject("st"));
                    }
                    if (item.has("call")) {
                        task.callConfig = CallConfig.fromJson(item.getJSONObject("call"));
                    }
                    store.addTask(task);
                }
            } catch (Exception ex) {
                CoreMediator.logError(ex);
            }
        }
        return store;
    }
}

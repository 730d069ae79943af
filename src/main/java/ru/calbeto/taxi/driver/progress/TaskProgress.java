/*
 * Holds a snapshot of a named task's progress: done out of total, a created value and a completion
 * flag, built from JSON by fromJson.
 */
package ru.calbeto.taxi.driver.progress;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;

public final class TaskProgress {
    String name;
    int done;
    int total;
    long created;
    private boolean complited;

    public TaskProgress(String name, int done, int total, long created, boolean complited) {
        this.name = name;
        this.done = done;
        this.total = total;
        this.created = created;
        this.complited = complited;
    }

    /**
     * Every key is optional and falls back to an empty name, zeros or false; only a value of the
     * wrong type raises JSONException, which is logged and gives null.
     */
    public static final TaskProgress fromJson(JSONObject json) {
        String name = "";
        int done = 0;
        boolean complited = false;
        int total = 0;
        long created = 0;

        try {
            if (json.has("name")) {
                name = json.getString("name");
            }

            if (json.has("done")) {
                done = json.getInt("done");
            }

            if (json.has("complited")) {
                // Completion is an integer flag: 1 gives true, any other number false.
                complited = json.getInt("complited") == 1;
            }

            if (json.has("total")) {
                total = json.getInt("total");
            }

            if (json.has("created")) {
                created = json.getLong("created");
            }

            return new TaskProgress(name, done, total, created, complited);
        } catch (JSONException E) {
            AppLog.logException(E);
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public int getDone() {
        return done;
    }

    public int getTotal() {
        return total;
    }

    public long getCreated() {
        return created;
    }

    public boolean isComplited() {
        return complited;
    }
}

/*
 * Parses a JSON string into a fixed-command message whose list holds one TaskProgress for each
 * usable element of its "friends" array.
 */
package ru.calbeto.event;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.progress.TaskProgress;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.JsonUtils;

public final class FriendsMessage extends Message2 {

    Vector friends = new Vector();

    public FriendsMessage(String friendsContent) {
        super(63);
        // If the text does not yield a JSON object, the constructor leaves the list empty rather
        // than failing.
        JSONObject jobj = JsonUtils.toJsonObject(friendsContent);
        if (jobj != null) {
            try {
                if (jobj.has("friends")) {
                    JSONArray friendsArr = jobj.getJSONArray("friends");
                    for (int i = 0; i < friendsArr.length(); i++) {
                        TaskProgress taskProgress = TaskProgress.fromJson(friendsArr.getJSONObject(i));
                        // Elements that TaskProgress.fromJson turns into null are skipped, so the
                        // list can be shorter than the array.
                        if (taskProgress != null) {
                            friends.add(taskProgress);
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSON error stops parsing but keeps the entries added so far; the exception is
                // only logged.
                AppLog.logException(e);
            }
        }
    }

    public Vector getFriends() {
        return friends;
    }
}

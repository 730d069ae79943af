/*
 * Pulls one title from JSON shaped as feed, then the entry array, its first element, title and $t.
 * The constructor parses the text itself instead of calling a BaseResponse constructor. It logs
 * every failure and records it in error and message.
 */
package ru.calbeto.utils.geocode.responses;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.BaseResponse;

public class FeedTitleResponse extends BaseResponse {
    public String title;

    public FeedTitleResponse(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
            parse(json);
        }
        catch (Exception ex) {
            AppLog.logException(ex);
            error = true;
            message = ex.getMessage();
        }
    }

    @Override
    protected void parse(JSONObject response) {
        try {
            // Reset first, so a missing feed, a missing entry or an empty entry array leaves "".
            // If the first entry lacks title or $t, parse throws and title stays "". Text that is
            // not JSON leaves title null.
            title = "";
            if (response.has("feed")) {
                JSONObject json = response.getJSONObject("feed");
                if (json.has("entry")) {
                    JSONArray entry = json.getJSONArray("entry");
                    if (entry.length() > 0) {
                        json = entry.getJSONObject(0);
                        json = json.getJSONObject("title");
                        title = json.getString("$t");
                    }
                }
            }
        }
        catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}

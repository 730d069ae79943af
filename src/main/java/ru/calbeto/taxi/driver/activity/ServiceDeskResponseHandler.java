/*
 * Parses a category list response, made of newline-separated id=name rows, into ZoneInfo entries
 * and delivers them to the service desk activity. A true success flag shows the message and
 * schedules a reload, and blank data only schedules a reload.
 */
package ru.calbeto.taxi.driver.activity;

import static ru.calbeto.taxi.driver.util.FormatUtils.decodeSeparators;
import static ru.calbeto.taxi.driver.util.FormatUtils.isBlankString;

import java.util.Vector;

import ru.calbeto.taxi.driver.api.ApiResponse;
import ru.calbeto.taxi.driver.api.ResponseListener;
import ru.calbeto.taxi.driver.app.zone.ZoneInfo;

class ServiceDeskResponseHandler implements ResponseListener {

    final SeviceDeskActivity activity;

    ServiceDeskResponseHandler(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (response.success) {
            activity.showMessageAndScheduleReload(response.message);
        } else if (!isBlankString(response.data)) {
            Vector categoryList = new Vector();
            String[] rows = response.data.split("\n");
            for (String row : rows) {
                int idx = row.indexOf('=');
                // Rows without '=', or starting with it, are skipped.
                if (idx <= 0) {
                    continue;
                }
                String id = row.substring(0, idx);
                // The name is everything after the first '=' passed through decodeSeparators, so
                // "3=Fuel" becomes ZoneInfo(3, "Fuel") when decoding leaves the text unchanged.
                String name = decodeSeparators(row.substring(idx + 1, row.length()));
                // An ERROR row, in any letter case, shows its text, schedules a reload and
                // discards the categories already read.
                if (id.equalsIgnoreCase("ERROR")) {
                    activity.showMessageAndScheduleReload(name);
                    return;
                }
                // A non-numeric id other than ERROR makes parseInt throw out of this method.
                categoryList.add(new ZoneInfo(Integer.parseInt(id), name));
            }
            SeviceDeskActivity.deliverCategories(activity, categoryList);
        } else {
            activity.scheduleReload();
        }
    }

}

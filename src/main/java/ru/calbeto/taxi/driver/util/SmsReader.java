/*
 * Finds the newest inbox SMS dated at or after stop by querying the system SMS content provider
 * newest first, returning the first message whose body fully matches the regex, or simply the
 * newest when the pattern is empty. Any failure is reported and gives null.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;
import java.util.regex.Pattern;

import ru.calbeto.taxi.driver.DefaultValues;

public final class SmsReader {

    /**
     * Returns the newest inbox SMS received since {@code stop} whose body matches {@code pattern},
     * or null if none matches within the allowed number of messages.
     */
    public static SmsMessage2 findSms(Context context, String pattern, long start, long stop, int skipMessages) {
        try {
            Date dateTime = new Date(start);
            Date ntime = new Date(stop);
            // Only stop bounds the query; the selection compares the provider's date column, in
            // epoch milliseconds.
            final String QUERY_SELECTION = "date>=" + ntime.getTime();
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, QUERY_SELECTION, null, "date DESC");
            try {
                if (cursor.moveToFirst()) {
                    final int ID_COL = cursor.getColumnIndexOrThrow("_id");
                    final int BODY_COL = cursor.getColumnIndexOrThrow("body");
                    final int DATE_COL = cursor.getColumnIndexOrThrow("date");
                    int records = 0;
                    while (true) {
                        SmsMessage2 candidate = new SmsMessage2(cursor.getLong(ID_COL), cursor.getString(BODY_COL), cursor.getLong(DATE_COL));
                        // Pattern.matches needs the whole body to match, not a substring.
                        if (FormatUtils.isEmptyString(pattern) || Pattern.matches(pattern, candidate.body)) {
                            if (DefaultValues.isDisabled())
                                System.out.println("Отобрали: " + candidate.body);
                            return candidate;
                        }
                        if (DefaultValues.isDisabled()) System.out.println("Пропустили: " + candidate.body);
                        if (!cursor.moveToNext()) break;
                        // Zero means no limit. Otherwise the counter grows after each skip: with
                        // skipMessages 2, three non-matching messages are checked and null is
                        // returned on reaching the fourth.
                        if (skipMessages != 0 && records++ >= skipMessages)
                            return null;
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // A failing query, a missing column or a null cursor all end here with null.
            ErrorReporter.reportError("Не удалось прочитать SMS-сообщения", e);
        }
        return null;
    }

}

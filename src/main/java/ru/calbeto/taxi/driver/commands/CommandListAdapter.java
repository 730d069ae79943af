/*
 * Adapter for the command list that fills each row's subtitle itself and leaves the rest of the
 * binding to CustomizingListAdapter. Only the row at position 1 gets text, and only while
 * DriverSettings hides the phone. That text is the item's first picked value, read as minutes and
 * formatted as a duration with the owning fragment's activity. Every other row is set to an empty
 * string.
 */
package ru.calbeto.taxi.driver.commands;

import android.app.Activity;

import java.util.List;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.SessionCallback;
import ru.calbeto.taxi.driver.ui.adapter.CustomizingListAdapter;
import ru.calbeto.taxi.driver.ui.adapter.RowHolder;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

class CommandListAdapter extends CustomizingListAdapter {

    final CustomizingListFragment fragment;

    public CommandListAdapter(CustomizingListFragment fragment, Activity activity, SessionCallback navigationListener, SettingsProvider dataSource, int layout, int auxLayout, int textImg, int textField, int textTag, int checkLayout, int textCheck, int checkId, List items, long referenceId, int typeId) {
        super(activity, navigationListener, dataSource, fragment, layout, auxLayout, textImg, textField, textTag, checkLayout, textCheck, checkId, items, referenceId, typeId);
        // The fragment is kept so its activity can be reached when each row is bound.
        this.fragment = fragment;
    }

    @Override
    protected void bindSubtitle(int position, RowHolder holder, ListItem2 item) {
        if (holder.subtitleView != null) {
            // The value is taken as minutes and scaled to milliseconds: a pickValue(0) of 5 gives
            // 5 * 60000 = 300000 ms. Empty text is set on the other path rather than leaving the
            // view untouched.
            String subtitle = (!DriverSettings.getInstance().showPhone && position == 1) ?
                    FormatUtils.formatDuration(fragment.getActivity(), item.pickValue(0) * 60000, true) :
                    "";
            holder.subtitleView.setText(subtitle);
        }
    }
}

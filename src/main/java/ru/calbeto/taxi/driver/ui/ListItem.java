/*
 * Contract for packet-built list rows: view binding, layout, view type, name and JSON update.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;

public interface ListItem {
    void bind(View view);

    String getName2();

    int getLayout();

    int getViewType();

    void setJson(String json);
}

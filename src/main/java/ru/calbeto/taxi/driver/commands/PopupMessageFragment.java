/*
 * Popup that shows a title and an HTML-formatted message. onCreateView inflates the popup layout,
 * wires the close button to PopupCloseListener and fills both views from the stored fields, so
 * setTitleAndMessage has to be called before the view is created.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.HtmlParser;

public class PopupMessageFragment extends BaseFragment {
    String title;
    String message;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_popup_message2, container, false);
        view.findViewById(R.id.close).setOnClickListener(new PopupCloseListener(this));

        // A blank title hides the title view rather than leaving an empty line above the message.
        if (FormatUtils.isBlankString(title)) {
            setViewVisibility(view.findViewById(R.id.title), View.GONE);
        } else {
            ((TextView)view.findViewById(R.id.title)).setText(title);
        }
        ((TextView)view.findViewById(R.id.message)).setText(HtmlParser.toSpannable(message));

        return view;
    }

    public void setTitleAndMessage(String title, String message) {
        this.message = message;
        this.title = title;
    }

}

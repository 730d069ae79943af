/*
 * Form screen that shows an editable list built from a FieldsListItem's fields. setItem must
 * supply the item before the fragment is created, because both onCreate and onCreateView read it.
 * Cancel and ready clicks go through CancelFieldsClickListener and SubmitFieldsClickListener,
 * which read the item again at click time.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.fieldtype.FieldsListItem;
import ru.calbeto.taxi.driver.util.AppLog;

public final class FieldsListFragment extends BaseFormFragment {

    FieldsListItem item;
    ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.frame__self_register__fields_list, container, false);
        // Unlike onCreate, nothing here catches a null item.
        bindItem(baseView, item);
        Calendar calendar = Calendar.getInstance();
        list = (ListView)baseView.findViewById(R.id.list);
        // The adapter receives this fragment, the activity and the item's fields object.
        list.setAdapter(new InputItemAdapter(this, getActivity(), item.fields));
        baseView.findViewById(R.id.btnCancel).setOnClickListener(new CancelFieldsClickListener(this));
        baseView.findViewById(R.id.btnReady).setOnClickListener(new SubmitFieldsClickListener(this));
        return baseView;
    }

    public void setItem(FieldsListItem item){
        this.item = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dismiss callback runs before super.onCreate. A failure, including one from a null
        // item, is only logged, so creation still continues.
        try {
            if (item.dismissCallback != null)
                item.dismissCallback.onDismiss();
        }catch (Exception e){
            AppLog.logException(e);
        }
        super.onCreate(savedInstanceState);
    }
}

/*
 * Fragment that only inflates a fixed layout without attaching it to the container. It adds no
 * behaviour beyond BaseFormFragment.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public final class SelfRegisterInitFragment extends BaseFormFragment {


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frame__self_register__init, container, false);
    return view;
  }
}

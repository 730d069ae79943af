/*
 * Shared base for the registration form fragments. It holds the presenter they report to and fills
 * a form's cancel and ready labels from a TitledItem, hiding a label's container when that text is
 * empty.
 */
package ru.calbeto.taxi.driver.fieldtype;

import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.commands.BaseFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.RegistrationController;
import ru.calbeto.taxi.driver.util.FormatUtils;

public abstract class BaseFormFragment extends BaseFragment {

    /**
     * Stays null until setPresenter is called.
     */
    protected RegistrationController presenter;

    /**
     * The title goes to the btnCancel view and the message to btnReady. An empty string hides the
     * whole container instead and leaves the text untouched. Both lookups cast to TextView, so
     * those ids must name TextViews inside baseView.
     */
    protected void setLabels(View baseView, int btnCancel, int btnCancelContainer, int btnReady, int btnReadyContainer, TitledItem item) {
        if (FormatUtils.isEmptyString(item.title))
            baseView.findViewById(btnCancelContainer).setVisibility(View.GONE);
        else
            ((TextView) baseView.findViewById(btnCancel)).setText(item.title);

        if (FormatUtils.isEmptyString(item.message))
            baseView.findViewById(btnReadyContainer).setVisibility(View.GONE);
        else
            ((TextView) baseView.findViewById(btnReady)).setText(item.message);

    }
    protected void bindItem(final View baseView, final TitledItem item){
        // Subclasses call this right after inflating, so every form layout must contain these four
        // ids.
        setLabels(baseView, R.id.btnCancel, R.id.btnCancelContainer, R.id.btnReady, R.id.btnReadyContainer, item);
    }

    /**
     * A form is finished once it is being removed or is detached from its activity.
     */
    public boolean isFinished() {
        return isRemoving() || isDetached();
    }

    public void setPresenter(RegistrationController presenter) {
        this.presenter = presenter;
    }
}

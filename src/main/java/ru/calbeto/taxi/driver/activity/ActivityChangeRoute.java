/*
 * Lets the driver reorder and extend the current route and submit it to the service. The route
 * arrives as a session object, either from TaxometerController when the screen resumes or as
 * service command 75, and applyRouteState loads its items into the drag-sort adapter; an urgent
 * session instead forwards its text and closes the screen. requestRouteChange sends the edited
 * items under a fresh request id and remembers the last point as the destination.
 * handleServiceMessage then waits for the reply with that id before setting the destination and
 * closing.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.event.Message2;
import ru.calbeto.event.ResponseMessage;
import ru.calbeto.taxi.driver.app.PlaceInfo;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.adapter.AddressListAdapter;
import ru.calbeto.taxi.driver.ui.adapter.TextListAdapter;
import ru.calbeto.taxi.driver.util.AlertDialogs;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.geo.LatLng;

public class ActivityChangeRoute extends ActivityBase
{
    DragSortListView dragListView;
    AddressListAdapter routeAdapter;
    View progressView;
    /**
     * Session most recently applied; written only by applyRouteState.
     */
    ru.calbeto.taxi.driver.app.taxometer.Message2 currentRoute;
    /**
     * Set by requestRouteChange and read only when the matching reply succeeds; holds LatLng.ZERO
     * when the last route point is absent or lacks coordinates.
     */
    LatLng destination;
    /**
     * Starts empty, so the adapter built in onAfterCreate shows nothing until a session replaces
     * this vector.
     */
    Vector routeItems = new Vector();
    /**
     * Id of the last route change sent, 0 until requestRouteChange runs; a 1000 reply with any
     * other idCommand is passed to the base class.
     */
    long requestId = 0L;
    /**
     * One listener serves both the list items and the cancel button of the address source dialog.
     */
    android.content.DialogInterface.OnClickListener clickListener;

    public ActivityChangeRoute()
    {
        clickListener = new RouteAddressDialogListener(this);
    }

    /**
     * Failures from finish are shown through ErrorReporter instead of propagating to the caller.
     */
    final void closeSafely()
    {
        try
        {
            finish();
        }
        catch(Exception e)
        {
            ru.calbeto.taxi.driver.util.ErrorReporter.showError(this, e);
        }
    }

    final void requestRouteChange()
    {
        try
        {
            // An unmodified route sends nothing, and nothing here closes the screen, because
            // closing only happens when the reply arrives.
            if(routeAdapter.isModified())
            {
                // A new id per request lets handleServiceMessage ignore replies to earlier
                // requests.
                requestId = AppContextHolder.nextId();
                Vector items = routeAdapter.getItems();
                ServiceProxy.getInstance().sendBatch(requestId, items);
                // the last point of the new route becomes the destination
                if(items != null && items.size() != 0 && items.lastElement() != null && !ru.calbeto.utils.geo.GeoUtils.isMissingCoordinates(Double.valueOf(((PlaceInfo)items.lastElement()).getLatitude()), Double.valueOf(((PlaceInfo)items.lastElement()).getLongitude())))
                {
                    // For items [A, B, C] with C at 55.75, 37.61, destination becomes (55.75,
                    // 37.61); an empty list, a null C or a C without coordinates gives LatLng.ZERO
                    // instead.
                    destination = new LatLng(((PlaceInfo)items.lastElement()).getLatitude(), ((PlaceInfo)items.lastElement()).getLongitude());
                } else
                {
                    destination = LatLng.ZERO;
                }
            }
        }
        catch(Exception e)
        {
            ru.calbeto.taxi.driver.util.ErrorReporter.showError(this, e);
        }
    }

    private void applyRouteState(ru.calbeto.taxi.driver.app.taxometer.Message2 message)
    {
        // An urgent session sends its body as text and closes the screen without loading the list.
        if(message.urgent)
        {
            ru.calbeto.event.MessageSender.sendText(message.body);
            finish();
            return;
        } else
        {
            // 8 is View.GONE, which hides the progress view that onAfterCreate showed once a route
            // is available.
            setViewVisibility(progressView, 8);
            routeItems = message.getItems();
            // routeItems is replaced by the session's items before the adapter is reloaded, so
            // getRouteItems returns the new vector.
            routeAdapter.setItems(routeItems);
            routeAdapter.setSearchText(message.address);
            currentRoute = message;
            return;
        }
    }

    /**
     * Commands 75 and 76 are always consumed here, and so is a 1000 response whose idCommand
     * equals requestId; everything else, including replies to other requests, goes to the base
     * handler.
     */
    @Override
    protected void handleServiceMessage(Message2 message)
    {
        // Command 75 must carry the route session (app.taxometer.Message2) and 76 a String, or
        // the cast throws. An error text also closes the screen.
        switch(message.command)
        {
        case 75: // 'K'
            applyRouteState((ru.calbeto.taxi.driver.app.taxometer.Message2)message.payload);
            return;

        case 76: // 'L'
            onError2((String)message.payload);
            finish();
            return;
        }
        // reply to the route change request sent by requestRouteChange()
        if(message.command == 1000)
        {
            ResponseMessage rm = (ResponseMessage)message;
            if(rm.idCommand == requestId)
            {
                // An error reply only logs a debug message and leaves the screen open with the
                // edited route still shown.
                if(rm.hasError)
                    onDebug(getString(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.error_on_change_route_command));
                else
                    try
                    {
                        // The finally block closes the screen even if setDestination throws; the
                        // first argument is the negation of isMissingLatLng on the stored point.
                        TaxometerController.getInstance().setDestination(!ru.calbeto.utils.geo.GeoUtils.isMissingLatLng(destination), destination.latitude, destination.longitude);
                    }
                    finally
                    {
                        finish();
                    }
                return;
            }
        }
        super.handleServiceMessage(message);
    }

    @Override
    protected int getLayoutResId()
    {
        return ru.calbeto.taxi.driver.maxima.org1230.disp5.R.layout.activity_change_route;
    }

    @Override
    protected String getMainTitleText()
    {
        return getString(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.change_route_title);
    }

    @Override
    protected String getCommonTitleText()
    {
        return "";
    }

    @Override
    protected void onAfterCreate()
    {
        progressView = findViewById(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.id.initProgress);
        // 0 is View.VISIBLE; the progress view stays up until applyRouteState hides it.
        setViewVisibility(progressView, 0);
        dragListView = (DragSortListView)findViewById(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.id.items);
        routeAdapter = new RouteChangeAdapter(this, this, getLayoutInflater(), getRouteItems());
        // Drops of dragged rows, row clicks and the done and cancel buttons are each handled by a
        // listener object that holds this activity.
        dragListView.setDropListener(new RouteDragListener(this));
        dragListView.setAdapter(routeAdapter);
        dragListView.setOnItemClickListener(new RouteItemClickListener(this));
        View btnChangeRoute = findViewById(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.id.btnChangeRoute);
        // Both buttons are optional in the layout, and a missing one is simply skipped.
        if(btnChangeRoute != null)
            btnChangeRoute.setOnClickListener(new RouteDoneClickListener(this));
        View btnCancel = findViewById(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.id.btnCancel);
        if(btnCancel != null)
            btnCancel.setOnClickListener(new RouteCancelClickListener(this));
    }

    public Vector getRouteItems()
    {
        return routeItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        // Request codes 1 and 2 are treated as address picks; any other code goes to the base
        // class.
        if(requestCode != 1 && requestCode != 2)
        {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // -1 is Activity.RESULT_OK; a cancelled pick, or an intent from which
        // AddressItem.fromIntent returns null, adds nothing to the route.
        if(resultCode == -1)
        {
            ru.calbeto.taxi.driver.adapters.AddressItem item = ru.calbeto.taxi.driver.adapters.AddressItem.fromIntent(data);
            if(item != null)
                routeAdapter.addItem(item);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Pairs with addListener in onResume, so the service stops delivering messages to this
        // screen's handler.
        ServiceProxy.getInstance().removeListener(uiHandler, false);
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Registering before reading the session means a command 75 that arrives afterwards still
        // reaches the screen, while the session read here covers state TaxometerController already
        // holds.
        ServiceProxy.getInstance().addListener(uiHandler);
        ru.calbeto.taxi.driver.app.taxometer.Message2 msg = TaxometerController.getInstance().getSession();
        if(msg != null)
            applyRouteState(msg);
    }

    public void showAddressSourceDialog()
    {
        android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        List items = new Vector();
        items.add(getString(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.addr_to_source__text));
        items.add(getString(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.addr_to_source__map));
        android.widget.ListAdapter listAdapter = new TextListAdapter(this, items);
        // -1 leaves no option pre-checked; clickListener receives both item taps and the cancel
        // button, with the text option at index 0 and the map option at index 1, in the order
        // added.
        alertBuilder.setSingleChoiceItems(listAdapter, -1, clickListener);
        alertBuilder.setNegativeButton(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.command_cancel, clickListener);
        android.support.v7.app.AlertDialog dialog = alertBuilder.create();
        dialog.show();
        AlertDialogs.showAlertInternal(this, dialog, true, true);
    }

}

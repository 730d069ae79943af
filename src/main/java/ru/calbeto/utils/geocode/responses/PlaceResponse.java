/*
 * Builds a list holding one AddressItem of kind place from the data member's name, full_name, lat
 * and lon. The constructor runs parse. Any failure, including one rethrown unchecked from parse,
 * is logged and stored in error and message instead of propagating.
 */
package ru.calbeto.utils.geocode.responses;

import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.app.NameMode;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.BaseResponse;

public class PlaceResponse extends BaseResponse  {
    Vector places;

    public PlaceResponse(String response) {
        JSONObject json = null;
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
    protected void parse(JSONObject o) {
        try {
            super.parse(o);

            // Created before any field is read, so a response missing a data field leaves an empty
            // list. Text that is not JSON leaves places null.
            places = new Vector();

            JSONObject jsub = o.getJSONObject("data");
            String name = jsub.getString("name");
            String full = jsub.getString("full_name");

            double lat = jsub.getDouble("lat");
            double lng = jsub.getDouble("lon");
            AddressItem item = new AddressItem(0, full, name, "place", lat, lng);
            item.nameMode = NameMode.Name_FullName;
            places.add(item);
        }
        catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public List getPlaces() {
        return places;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}

/*
 * Turns a GeoObjectCollection into AddressItems, one per featureMember of kind locality, street,
 * area or house. Each item uses description as its full name (default "") and name as its short
 * name. The constructor only hands the raw text to BaseResponse and adds no error handling of its
 * own.
 */
package ru.calbeto.utils.geocode.responses;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.app.NameMode;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.utils.net.api.BaseResponse;
import ru.calbeto.utils.net.api.JsonUtils;

public class PlacesResponse extends BaseResponse {
    Vector places;

    public PlacesResponse(String response) {
        super(response);
    }

    @Override
    protected void parse(JSONObject o) {
        try {
            super.parse(o);
            JSONObject json;

            // A missing key in any member ends the loop through sneakyThrow, and items added
            // before it stay in places.
            places = new Vector();

            JSONObject collection = o.getJSONObject("GeoObjectCollection");
            JSONArray members = collection.getJSONArray("featureMember");
            for (int i = 0; i < members.length(); i++) {
                json = members.getJSONObject(i);
                JSONObject jsub = json.getJSONObject("GeoObject");
                String pos = jsub.getJSONObject("Point").getString("pos");
                String name = jsub.getString("name");
                String type = jsub.getJSONObject("metaDataProperty").getJSONObject("GeocoderMetaData").getString("kind");
                // типы ответа
                if (!type.equalsIgnoreCase("locality") && !type.equalsIgnoreCase("street") && !type.equalsIgnoreCase("area") && !type.equalsIgnoreCase("house")) continue;
                String full = JsonUtils.optString(jsub, "description", "");

                String[] sub;
                // House results keep their own point. Other kinds take the collection-level Point
                // when it exists, so they all share one position, and fall back to their own point
                // if that lookup throws.
                if (type.equalsIgnoreCase("house")) {
                    sub = pos.split(" ");
                }
                else {
                    try {
                        JSONObject p = collection.getJSONObject("metaDataProperty").getJSONObject("GeocoderResponseMetaData").getJSONObject("Point");
                        sub = p.getString("pos").split(" ");
                    }
                    catch (Exception e) {
                        AppLog.logException(e);
                        sub = pos.split(" ");
                    }
                }
                // pos puts longitude first: "30.5 50.4" gives lng 30.5 and lat 50.4. A pos without
                // a space makes sub[1] throw.
                double lat = Double.parseDouble(sub[1]);
                double lng = Double.parseDouble(sub[0]);
                AddressItem item = new AddressItem(0, full, name, type, lat, lng);
                item.nameMode = NameMode.Name_FullName;
                places.add(item);
            }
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

/*
 * Models one address with coordinates, a type string, a display mode for its names and an
 * address-type number, and carries it between Android components as Intent extras. writeToIntent
 * stores eight extras under fixed keys, and fromIntent reads the same keys back. The NameMode enum
 * travels as an int code through a pair of matching mappings. The constructor can rewrite the full
 * name when the mode is Name_FullName.
 */
package ru.calbeto.taxi.driver.adapters;

import android.content.Intent;

import ru.calbeto.taxi.driver.app.NameMode;
import ru.calbeto.taxi.driver.util.FormatUtils;

public class AddressItem {
    int id;
    String fullName;
    String name;
    String type;
    double lat;
    double lon;
    /**
     * Not a constructor argument; fromIntent sets it afterwards from the addr_type extra.
     */
    public int addressType = 0;

    public NameMode nameMode = NameMode.Default;

    public AddressItem(int id, String fullName, String name, String type, double lat, double lon) {
        this (id, fullName, name, type, lat, lon, NameMode.Default);
    }

    public AddressItem(int id, String fullName, String name, String type, double lat, double lon, NameMode nameMode){
        this.id = id;
        this.fullName = fullName;
        this.name = name;
        this.type = type;
        this.lat = lat;
        this.lon = lon;
        this.nameMode = (nameMode==null) ? NameMode.Default : nameMode;

        // In Name_FullName mode, when name already contains fullName ignoring case, fullName is
        // replaced by name. For example, name "Lenina 5, entrance 2" with fullName "lenina 5"
        // leaves both fields equal to the name.
        if (nameMode == NameMode.Name_FullName && !FormatUtils.isBlankString(name) && !FormatUtils.isBlankString(fullName))
            if (name.toLowerCase().contains(fullName.toLowerCase()))
                this.fullName = this.name;
    }

    /**
     * Inverse of nameModeCode: codes 1 to 3 pick a mode, while 0 and any unknown code fall back to
     * Default.
     */
    private static NameMode nameModeFromCode(int code)
    {
        switch (code)
        {
            case 1:
                return NameMode.Name;
            case 2:
                return NameMode.FullName;
            case 3:
                return NameMode.Name_FullName;
            case 0:
            default:
                return NameMode.Default;
        }
    }

    public static AddressItem fromIntent(Intent intent)
    {
        // A null Intent or any one missing extra yields null rather than an item built from
        // defaults.
        if (intent == null
                || !(intent.hasExtra("id")
                && intent.hasExtra("full_name")
                && intent.hasExtra("name")
                && intent.hasExtra("type")
                && intent.hasExtra("lat")
                && intent.hasExtra("lon")
                && intent.hasExtra("name_mode")
                && intent.hasExtra("addr_type"))) {
            return null;
        }

        AddressItem item = new AddressItem(intent.getIntExtra("id", 0), intent.getStringExtra("full_name"), intent.getStringExtra("name"),
                intent.getStringExtra("type"), intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0),
                nameModeFromCode(intent.getIntExtra("name_mode", 0)));
        item.addressType = intent.getIntExtra("addr_type", 0);
        return item;
    }


    public int getId() {
        return id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("id", id);
        intent.putExtra("full_name", fullName);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        intent.putExtra("name_mode", nameModeCode());
        intent.putExtra("addr_type", addressType);
    }

    public String getName() {
        return name;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getType() {
        return type;
    }

    public String getFullName() {
        return fullName;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    /**
     * These codes must stay in step with nameModeFromCode, or modes change when sent through an
     * Intent.
     */
    int nameModeCode() {
        switch (nameMode) {
            case Name:
                return 1;
            case FullName:
                return 2;
            case Name_FullName:
                return 3;
            case Default:
                return 0;
            default:
                return 0;
        }

    }
}

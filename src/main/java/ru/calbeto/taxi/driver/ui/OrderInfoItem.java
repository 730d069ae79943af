/*
 * List row for an order received as tagged sub-packets: the PacketItem constructor feeds each
 * field to readField, which fills in name, time, coordinates, route, payment and promotion flags,
 * stops, extras and optional counts. bind then sets the auction icon state and the card icon, and,
 * when both the order and the device have a position, shows the distance to the order. setJson can
 * later override the auction flag from JSON, and toModel hands the parsed data to a DispatchModel.
 */
package ru.calbeto.taxi.driver.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.model.DispatchModel;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.net.api.JsonUtils;

public final class OrderInfoItem extends PacketItem implements PromotableItem {
    /**
     * These fields are filled during the superclass constructor, before this class's initializers
     * run, so giving any of them an initializer would overwrite the parsed value.
     */
    public Vector extras;
    Vector extraData;
    public Vector stops;
    boolean boosted;
    String comment;
    String name;
    public Integer pickupCode;
    public Integer priorityLevel;
    public Integer seatCount;
    String time;
    double lat;
    double lng;
    String route;
    boolean paidByCard;
    boolean hasDiscount;
    boolean inAuction;

    public OrderInfoItem(byte[] result) {
        super(result);
    }

    @Override
    public String getName2() {
        return this.name;
    }

    @Override
    protected void readField(int fieldIndex, byte[] data) {
        // Tags 5, 12 and 14 may repeat, and each occurrence is appended to a list created on first
        // use; every other tag keeps only the last value received. Unknown tags go to the base
        // class, which logs them.
        switch (fieldIndex) {
            case 1:
                this.name = PacketUtils.readString(data);
                return;
            case 2:
                this.time = PacketUtils.readString(data);
                return;
            case 3:
                this.lat = PacketUtils.readDouble(data);
                return;
            case 4:
                this.lng = PacketUtils.readDouble(data);
                return;
            case 5:
                if (this.extraData == null) {
                    this.extraData = new Vector();
                }
                this.extraData.add(PacketUtils.readString(data));
                return;
            case 6:
                this.route = PacketUtils.readString(data);
                return;
            case 7:
                this.paidByCard = PacketUtils.readBoolean(data);
                return;
            case 8:
                this.hasDiscount = PacketUtils.readBoolean(data);
                return;
            case 9:
                this.comment = PacketUtils.readString(data);
                return;
            case 10:
                this.boosted = PacketUtils.readBoolean(data);
                return;
            case 11:
                this.inAuction = PacketUtils.readBoolean(data);
                return;
            case 12:
                if (this.stops == null) {
                    this.stops = new Vector();
                }
                this.stops.add(PacketUtils.decodeResult(data));
                return;
            case 13:
                this.priorityLevel = PacketUtils.readInt(data);
                return;
            case 14:
                if (this.extras == null) {
                    this.extras = new Vector();
                }
                this.extras.add(PacketUtils.decodeResult(data));
                return;
            case 15:
                this.seatCount = PacketUtils.readInt(data);
                return;
            case 16:
                this.pickupCode = PacketUtils.readInt(data);
                return;
            default:
                super.readField(fieldIndex, data);
                return;
        }
    }

    @Override
    public void bind(View view) {
        // This row always hides the service icon.
        view.findViewById(R.id.isService).setVisibility(View.GONE);
        view.findViewById(R.id.isAuction).setVisibility(View.VISIBLE);
        // When the order is not boosted, the auction icon is hidden; when boosted, it shows
        // handshakeoff while in auction and handshakeon otherwise.
        if (!isBoosted()) {
            view.findViewById(R.id.isAuction).setVisibility(View.GONE);
        } else if (isInAuction()) {
            ((ImageView) view.findViewById(R.id.isAuction)).setImageResource(R.drawable.handshakeoff);
        } else {
            ((ImageView) view.findViewById(R.id.isAuction)).setImageResource(R.drawable.handshakeon);
        }
        View paidView = view.findViewById(R.id.isPaymentyByCard);
        // The card icon shows only for card payment.
        int i = View.VISIBLE;
        if (!this.paidByCard) {
            i = View.GONE;
        }
        paidView.setVisibility(i);
        View distance = view.findViewById(R.id.distance);
        // Distance needs both order coordinates and a last GPS position that is neither null nor
        // zero; it is shown in kilometres, formatted with 2 as the precision argument, and without
        // either position the view stays hidden.
        if (!GeoUtils.isMissingCoordinates(Double.valueOf(this.lat), Double.valueOf(this.lng))) {
            LatLng position = GpsListener.getLastPosition();
            if (!LatLng.isNullOrZero(position)) {
                ((TextView) view.findViewById(R.id.distance)).setText(FormatUtils.formatTrimmed(GeoUtils.distanceKm(position.latitude, position.longitude, this.lat, this.lng), 2));
                distance.setVisibility(View.VISIBLE);
                // Returning here skips the final step that would hide the distance view.
                return;
            }
        }
        distance.setVisibility(View.GONE);
    }

    @Override
    public int getViewType() {
        // Same value as getKind and as the kind that makes PacketItem.parse build this class.
        return 3;
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_order_info;
    }

    public void setInAuction(boolean value) {
        this.inAuction = value;
    }

    @Override
    public void setJson(String value) {
        super.setJson(value);
        // Only the in_auction key is applied, and only when it is present; a malformed value is
        // logged and leaves the current flag unchanged.
        JSONObject jsonObject = JsonUtils.parse(value);
        if (jsonObject != null) {
            try {
                if (jsonObject.has("in_auction")) {
                    this.inAuction = jsonObject.getBoolean("in_auction");
                }
            } catch (JSONException e) {
                AppLog.logException(e);
            }
        }
    }

    @Override
    public boolean isPromoted() {
        // Promotion is the same flag as boosting, which comes from tag 10.
        return isBoosted();
    }

    @Override
    public int getKind() {
        return 3;
    }

    public boolean isBoosted() {
        return this.boosted;
    }

    public boolean isInAuction() {
        return this.inAuction;
    }

    public DispatchModel toModel() {
        // Coordinates default to 0 and the counts to null when their tags never arrived.
        return new DispatchModel(this.name, this.comment, new LatLng(this.lat, this.lng), this.stops, this.extras, this.priorityLevel, this.seatCount, this.pickupCode);
    }
}

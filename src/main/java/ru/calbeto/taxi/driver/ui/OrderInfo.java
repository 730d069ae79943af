/*
 * Plain order record, filled either by a constructor or by parsing a binary response, and
 * converted into a ListItem2 for display. parseAt reads a fixed sequence of length-prefixed
 * strings and 4-byte integers, then up to three optional trailing numbers, and always sets
 * location, using 0 for absent coordinates. Subclasses override toOrder to produce other item
 * types.
 */
package ru.calbeto.taxi.driver.ui;

import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.geo.LatLng;

public class OrderInfo {
    public LatLng location;
    public String title;
    public int orderId;
    public String address;
    public ListItem item;
    public int score;
    public int status;
    public String route;
    public int timeLimit;
    public byte priority;

    public OrderInfo(String title, String info, int score, int id, int status, String route, int timeLimit) {
        // The short form fixes priority at 0.
        this(title, info, score, (byte) 0, id, status, route, timeLimit);
    }

    public OrderInfo(String title, String info, int score, byte priority, int id, int status, String route, int timeLimit) {
        this.title = title;
        this.address = info;
        this.orderId = id;
        this.status = status;
        this.route = route;
        this.score = score;
        this.priority = priority;
        this.timeLimit = timeLimit;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public static final OrderInfo parse(byte[] result) {
        // Records in a full response start at offset 4, skipping the first four bytes.
        return parseAt(result, 4);
    }

    public static final OrderInfo parseAt(byte[] result, int startIndex) {
        String title = PacketUtils.readStringAt(result, startIndex);
        // A string takes 2 bytes of length plus its bytes, so the next field starts at start + 2 +
        // length; e.g. a 3-byte title at offset 4 puts the score at offset 9.
        int startIndex2 = ((startIndex + 2) + ByteUtils2.readShort(result, startIndex)) + 0;
        int score = ByteUtils2.readInt(result, startIndex2);
        int startIndex3 = startIndex2 + 4;
        int id = ByteUtils2.readInt(result, startIndex3);
        int startIndex4 = startIndex3 + 4;
        int status = ByteUtils2.readInt(result, startIndex4);
        int startIndex5 = startIndex4 + 4 + 0;
        String info = PacketUtils.readStringAt(result, startIndex5);
        int startIndex6 = ((startIndex5 + 2) + ByteUtils2.readShort(result, startIndex5)) + 0;
        String route = PacketUtils.readStringAt(result, startIndex6);
        int startIndex7 = ((startIndex6 + 2) + ByteUtils2.readShort(result, startIndex6)) + 0;
        int timeLimit = 0;
        // The trailing time limit and coordinates are read only while enough bytes remain, so
        // shorter records still parse, with zeros for the missing values.
        if (startIndex7 + 4 <= result.length) {
            timeLimit = ByteUtils2.readInt(result, startIndex7);
            startIndex7 += 4;
        }
        double latitude = 0.0d;
        if (startIndex7 + 8 <= result.length) {
            latitude = ByteUtils2.readDouble(result, startIndex7);
            startIndex7 += 8;
        }
        double longitude = 0.0d;
        if (startIndex7 + 8 <= result.length) {
            longitude = ByteUtils2.readDouble(result, startIndex7);
        }
        OrderInfo orderInfo = new OrderInfo(title, info, score, id, status, route, timeLimit);
        orderInfo.location = new LatLng(latitude, longitude);
        return orderInfo;
    }

    public ListItem2 toOrder() {
        ListItem2 item2;
        // A non-empty route selects the constructor that also takes the route; otherwise only
        // title, address and id are passed.
        if (!FormatUtils.isEmptyString(this.route)) {
            item2 = new ListItem2(this.title, this.route, this.address, this.orderId);
        } else {
            item2 = new ListItem2(this.title, this.address, this.orderId);
        }
        item2.setCount(this.timeLimit);
        item2.action = this.item;
        item2.setStyle(this.location);
        return item2;
    }
}

/*
 * The constructor sets only details and phone. The coordinates stay 0.0 and the addresses stay
 * null until the caller assigns them.
 */
package ru.calbeto.taxi.driver.app.taxometer;

/**
 * An order as the order state (states/OrderState) takes it: the order's data, the client's phone,
 * and the pickup and destination points.
 */
public class OrderInfo {
	public OrderUpdate details;
	public String phone;
	public double locationLat;
	public double locationLon;
	public String locationAddress;
	public double destinationLat;
	public double destinationLon;
	public String destinationAddress;

	public OrderInfo(OrderUpdate details, String phone) {
		this.details = details;
		this.phone = phone;
	}
}

/*
 * Fixed-command message describing an order: id, status, address, zone, a pickup and a dropoff
 * Payload, and a comment.
 */
package ru.calbeto.event;

/**
 * Событие заказа
 * 
 */
public class OrderMessage extends Message2 {
	public String orderId;
	public int status;
	public String address;
	public int zone;
	public Payload pickup;
	public String comment;
	public Payload dropoff;
        
        public OrderMessage(String orderCall, int aZone, String apartment, int status) {
            // The short form leaves pickup, comment and dropoff null, so handlers must allow for
            // them to be missing.
            this(orderCall,aZone,apartment,status,null,null,null);
        }

	public OrderMessage(String orderCall, int aZone, String apartment, int status, Payload tarif,
			String remark, Payload dropoff) {
		super(51);
		orderId = orderCall;
		this.status = status;
		address = apartment;
		this.zone = aZone;
		// The parameter named tarif is what ends up in pickup.
		pickup = tarif;
		comment = remark;

		this.dropoff = dropoff;
	}

}

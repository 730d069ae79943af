/*
 * Public fields filled by the one constructor, which copies its thirteen arguments unchecked, so
 * nulls and empty strings pass through as given.
 */
package ru.calbeto.taxi.driver.app;

import java.util.Vector;

/**
 * The driver's cabinet as the server sends it (TripPacket): either a closing notice, or the
 * driver's name and crew, balance, rating and settlements (each shown only when its flag is set),
 * the balance history (WeightedLabel) and the cabinet commands (PlaceRecord).
 */
public class ActiveDriver {
	public boolean closing;
	public String closeMessage;
	public String driverName;
	public String crewInfo;
	public String note;
	public boolean showBalance;
	public boolean showRating;
	public boolean showSettlements;
	public String balance;
	public String rating;
	public String settlements;
	/**
	 * The constructor keeps the caller's Vector itself rather than a copy, so later changes the
	 * caller makes to it also show here.
	 */
	public Vector balanceHistory;
	/**
	 * Raw Vector. Its elements are not checked or converted, so readers must cast them to the
	 * expected type.
	 */
	public Vector commands;

	public ActiveDriver(boolean closing, String closeMessage, String driverName, String crewInfo, String note,
			boolean showBalance, boolean showRating, boolean showSettlements, String balance, String rating,
			String settlements, Vector balanceHistory, Vector commands) {
		this.closing = closing;
		this.closeMessage = closeMessage;
		this.driverName = driverName;
		this.crewInfo = crewInfo;
		this.note = note;
		this.showBalance = showBalance;
		this.showRating = showRating;
		this.showSettlements = showSettlements;
		this.balance = balance;
		this.rating = rating;
		this.settlements = settlements;
		this.balanceHistory = balanceHistory;
		this.commands = commands;
	}
}

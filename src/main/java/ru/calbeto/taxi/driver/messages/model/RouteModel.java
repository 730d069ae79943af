/*
 * Describes a route between two named stops with passenger, bonus and tariff values. Its deadline
 * is fixed at construction as the current time plus durationSeconds, and getRemainingMillis counts
 * down to it.
 */
package ru.calbeto.taxi.driver.messages.model;

import java.util.Calendar;

import ru.calbeto.taxi.driver.util.CommandData;

public final class RouteModel {

    String from;
    String to;
    CommandData end;
    CommandData start;
    int durationSeconds;
    Calendar startedAt;
    int passengers;
    int bonus;
    int tariff;

    public RouteModel(String from, String to, CommandData start, CommandData end, int durationSeconds, int passengers, int bonus, int tariff){
        this.from = from;
        this.to = to;
        this.start = start;
        this.end = end;
        this.durationSeconds = durationSeconds;
        // startedAt holds the deadline, not the start time; built with 30 seconds, it is set 30
        // seconds after construction.
        this.startedAt = Calendar.getInstance();
        this.startedAt.add(Calendar.SECOND, durationSeconds);

        this.passengers = passengers;
        this.bonus = bonus;
        this.tariff = tariff;
    }


    public String getFrom(){
        return this.from;
    }

    public String getTo(){
        return this.to;
    }

    public CommandData getStart(){
        return this.start;
    }

    public CommandData getEnd(){
        return this.end;
    }

    public int getPassengers(){
        return this.passengers;
    }

    public int getBonus(){
        return this.bonus;
    }

    public int getTariff(){
        return this.tariff;
    }

    public int getRemainingMillis(){
        // milliseconds left until startedAt, or 0 once it has passed
        int difference = (int) (Calendar.getInstance().getTimeInMillis() - this.startedAt.getTimeInMillis());
        // Example: 10 seconds after building with 30 seconds, the difference is -20000, so 20000
        // is returned. The int cast limits the span to about 24 days.
        return difference < 0 ? Math.abs(difference) : 0;
    }

}

/*
 * Callback interface for fare progress: running cost and distance updates, stage changes and stage
 * completion, the finished trip with its totals, and cancellation.
 */
package ru.calbeto.taxi.driver.app.fare;

public interface FareListener
{
    public void onFareUpdated(String staticData, double totalCost, double distance);

    public void onStageChanged(int newStage);

    public void onTripCompleted(String taximeterData, String tariff, double totalCost, int driveTime, int driveDistance, long pickupTime, int idleDistance, int waitTime, long dropTime);

    public void onCancelled();

    public void onStageCompleted(int stageCostFinal);
}

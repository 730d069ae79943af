/*
 * Callback interface with one no-argument method fired on a trigger.
 */
package ru.calbeto.messaging;

public interface TriggerListener {
    public void onTrigger();
}

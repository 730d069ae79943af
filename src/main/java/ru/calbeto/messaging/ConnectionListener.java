/*
 * Callback interface receiving one boolean when a connection's state changes.
 */
package ru.calbeto.messaging;

public interface ConnectionListener {
    public void onConnectionChanged(boolean connectionClosed);
}

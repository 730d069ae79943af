/*
 * Records only the session's type number, which is fixed when the object is built.
 */
package ru.calbeto.taxi.driver.request;

/**
 * Открытый сеанс запросов к серверу: 1 - основной, 2 - дополнительный.
 */
public final class RequestSession {

    final int type;

    public RequestSession(int type) {
        this.type = type;
    }
}

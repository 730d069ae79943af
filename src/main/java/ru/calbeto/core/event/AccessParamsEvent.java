package ru.calbeto.core.event;

import ru.calbeto.event.Message2;

/**
 * Hands the access parameters of the server (packet type 90) to the screens; the command is the
 * packet's type code, the payload the event itself.
 */
public class AccessParamsEvent extends Message2 {
    public String login;
    public String password;
    public String host;
    public int port;
    public String options;

    public AccessParamsEvent(String login, String password, String host, int port, String options) {
        super(90, null);
        this.login = login;
        this.password = password;
        this.host = host;
        this.port = port;
        this.options = options;
        this.payload = this;
    }
}

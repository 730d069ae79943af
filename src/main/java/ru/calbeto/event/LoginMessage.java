/*
 * Fixed-command message that carries a login and password pair for the handler, exposed through
 * read-only getters.
 */
package ru.calbeto.event;

public final class LoginMessage extends Message2 {
    String login;
    String password;
    public LoginMessage(String login, String password) {
        super (57);
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
    
}

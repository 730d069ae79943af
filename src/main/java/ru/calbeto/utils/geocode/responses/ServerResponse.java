/*
 * Reads a server name from a response object after BaseResponse's own parsing, preferring the
 * server key over srv.
 */
package ru.calbeto.utils.geocode.responses;

import org.json.JSONObject;

import ru.calbeto.utils.net.api.BaseResponse;

public class ServerResponse extends BaseResponse {
    String server;

    public ServerResponse(String response) {
        super(response);
    }

    @Override
    protected void parse(JSONObject json) {
        try {
            super.parse(json);

            // With neither key present, server stays null. A failure here is rethrown unchecked to
            // whoever called parse.
            if (json.has("server")) {
                server = json.getString("server");
            }
            else if (json.has("srv")) {
                server = json.getString("srv");
            }
        }
        catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public String getServer() {
        return server;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}

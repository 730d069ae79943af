/*
 * Holds an API call's outcome as a success flag, a message and a data string.
 */
package ru.calbeto.taxi.driver.api;

public class ApiResponse {
    public boolean success;
    public String message;
    public String data;

    /**
     * Data alone means success is false and the message is empty, while the two-argument form
     * leaves data empty.
     */
    public ApiResponse(String data) {
        this(false, "", data);
    }

    public ApiResponse(boolean success, String message) {
        this(success, message, "");
    }

    public ApiResponse(boolean success, String message, String data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }
}

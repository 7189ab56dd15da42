/*
 * Gson fills status and message from the reply by field name.
 */
package com.zalvetec.sgonline.api.response;

public class AddMoney {
    private String status, message;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
}

/*
 * Login reply: Gson fills the four fields by name. A field the reply lacks stays null.
 */
package com.zalvetec.sgonline.api.response;

public class UserLogin {
    private String status, message, wallet, token;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getWallet() { return wallet; }
    public String getToken() { return token; }
}

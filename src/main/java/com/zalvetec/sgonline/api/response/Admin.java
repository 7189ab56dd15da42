package com.zalvetec.sgonline.api.response;

/** Admin settings: vdev is how a new device is verified, wapp the admin's WhatsApp number. */
public class Admin {
    private String status, vdev, wapp;

    public String getStatus() { return status; }
    public String getVdev() { return vdev; }
    public String getWapp() { return wapp; }
}

package com.zalvetec.sgonline.api.response;

/** Version reply: message is the version code, api_sts the version name, api_limit the download URL. */
public class GetUPI {
    private String status, message, api_sts, api_limit, dev_allow;
    /** Comma-separated spare API bases. */
    public String spares;
    public String slogan;

    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getApi_sts() { return api_sts; }
    public String getApi_limit() { return api_limit; }
    public String getDev_allow() { return dev_allow; }
}

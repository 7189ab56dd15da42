package com.zalvetec.sgonline;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;

/** Tells the user why a call to the server failed. */
public final class ApiError {

    private ApiError() {}

    /** A readable reason for a failed call, "" when there is none to add. */
    public static String message(Context context, Throwable t) {
        if (t instanceof SocketTimeoutException) return "The server took too long to answer.";
        if (t instanceof IOException) return "Can't reach the server. Check your connection.";
        return t == null || t.getMessage() == null ? "" : t.getMessage();
    }

    public static void show(Activity activity, Throwable t) {
        String detail = message(activity, t);
        Toast.makeText(activity, detail.isEmpty() ? "Something went wrong. Try again." : detail,
                Toast.LENGTH_LONG).show();
    }

    /** The server gave no usable answer. */
    public static void showServer(Activity activity, String message, Runnable onOk) {
        new ResultDialog(activity, "Server error")
                .message(message != null ? message : "The server gave no usable answer. Try again later.")
                .button(activity.getString(android.R.string.ok), onOk).show();
    }
}

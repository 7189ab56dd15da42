/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which the
 * registry does not serve. It serves the JSON tree of a file on this machine, named by the
 * system property "firebase.database.file"; without one, listeners get onCancelled.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

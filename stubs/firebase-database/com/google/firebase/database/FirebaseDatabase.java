/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which the
 * registry does not serve. It serves the JSON tree of a file on this machine, named by the
 * system property "firebase.database.file"; without one, listeners get onCancelled.
 */
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String path = System.getProperty("firebase.database.file");
            instance = new FirebaseDatabase(path == null ? null : new File(path));
        }
        return instance;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(file);
    }
}

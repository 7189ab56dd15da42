/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which the
 * registry does not serve. It serves the JSON tree of a file on this machine, named by the
 * system property "firebase.database.file"; without one, listeners get onCancelled.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public class DatabaseReference {

    private final File file;

    DatabaseReference(File file) {
        this.file = file;
    }

    /** Reads the tree and hands it to the listener on the main thread. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (file == null) {
            main.post(() -> listener.onCancelled(new DatabaseError("No database file is set")));
            return listener;
        }
        try (Reader in = new FileReader(file)) {
            JsonElement tree = JsonParser.parseReader(in);
            main.post(() -> listener.onDataChange(new DataSnapshot(tree)));
        } catch (Exception e) {
            main.post(() -> listener.onCancelled(new DatabaseError(e.toString())));
        }
        return listener;
    }
}

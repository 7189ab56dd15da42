/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which the
 * registry does not serve. It serves the JSON tree of a file on this machine, named by the
 * system property "firebase.database.file"; without one, listeners get onCancelled.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(value.isJsonObject() ? value.getAsJsonObject().get(path) : null);
    }

    public <T> T getValue(Class<T> type) {
        return new Gson().fromJson(value, type);
    }
}

package com.zalvetec.sgonline;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.ValueEventListener;

class SplashDataListener implements ValueEventListener {

    final SplashActivity activity;

    public SplashDataListener(SplashActivity activity) {
        this.activity = activity;
    }

    /*
     * this method will be called when data is read;
     * it copies the "fcm" and "ins" values and then fetches a token off the main thread
     * */

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        activity.apiBase = SplashActivity.BASES_URL;
        activity.fcmCredentialsUrl = dataSnapshot.child("fcm").getValue(String.class);
        activity.value2 = dataSnapshot.child("ins").getValue(String.class);

        if (!activity.apiBase.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.getToken();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    }

    /*
     * this method will be called when an error in the
     * reading the data will be found or anything goes wrong
     */

    @Override
    public void onCancelled(DatabaseError databaseError) {
        //if any error in reading we will just log it
        Log.w("TAG", "Failed to read value.", new DatabaseException("Firebase Database error: " + databaseError.getMessage()));
    }
}

package com.zalvetec.sgonline;

import U2.b_2;

import android.util.Log;

class SplashDataListener implements U2.l_2 {

    final SplashActivity activity;

    public SplashDataListener(SplashActivity activity) {
        this.activity = activity;
    }

    /*
     * this method will be called when data is read;
     * it copies the "fcm" and "ins" values and then fetches a token off the main thread
     * */

    @Override
    public void onDataChange(U2.a_2 dataSnapshot) {
        activity.value = "https://backend.example/api2/index.php/api/";
        dataSnapshot.b.b("fcm");
        h3.m_2 snapshotNode = dataSnapshot.a;
        h3.s_2 fcm = snapshotNode.a.d(new Z2.f_2("fcm"));
        activity.value1 = (String) d3.b_2.b(String.class, fcm.getValue());
        dataSnapshot.b.b("ins");
        h3.s_2 ins = snapshotNode.a.d(new Z2.f_2("ins"));
        activity.value2 = (String) d3.b_2.b(String.class, ins.getValue());

        if (!activity.value.isEmpty()) {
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
    public void onCancelled(b_2 databaseError) {
        //if any error in reading we will just log it
        Log.w("TAG", "Failed to read value.", new U2.c_2("Firebase Database error: " + databaseError.b));
    }
}

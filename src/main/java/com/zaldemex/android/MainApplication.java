package com.zaldemex.android;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * Application object: sets up Hawk, which Savings needs before any call, and hands out
 * notification ids.
 */
public class MainApplication extends Application {

    private static MainApplication instance;
    private int notificationID = 0;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
    }

    /**
     * A new id on every call, so each notification is shown beside the earlier ones.
     */
    public int getNotificationID() {
        return ++notificationID;
    }
}

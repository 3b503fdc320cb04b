package com.seldevo.android;

import android.app.Application;

/**
 * The application; getInstance gives its context to code that holds none.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}

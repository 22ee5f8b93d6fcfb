/*
 * Application subclass whose startup only runs the default platform initialization.
 */
package com.bravevia.solution.application;

import android.app.Application;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

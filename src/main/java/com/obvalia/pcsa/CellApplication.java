/*
 * Runs once per process before any other component, so Container has a context before services,
 * receivers or activities ask it for managers.
 */
package com.obvalia.pcsa;

import android.app.Application;

/**
 * Starts the application: hands its context to the Container.
 */
public class CellApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Container.getInstance().init(getApplicationContext());
    }
}

/*
 * Opens the app's preferences at process start, before any screen or service reads them.
 */
package com.jalrarel.base;

import android.app.Application;

import com.jalrarel.data.PreferenceData;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceData.init(this);
    }
}

/*
 * Application subclass that initializes the Facebook SDK with itself when the process starts.
 */
package com.dorlaria.wish;

import android.app.Application;

import com.facebook.FacebookSdk;

public class App extends Application {
    public static int APP_STATUS;//应用状态，启动页创建后为1

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
    }
}

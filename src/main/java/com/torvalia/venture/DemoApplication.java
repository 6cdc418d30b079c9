package com.torvalia.venture;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.torvalia.venture.service.MyService;
import com.torvalia.venture.util.AppException;

public class DemoApplication extends Application {
    /**
     * Initializes the map SDK before anything uses it, installs an app-wide uncaught-exception
     * handler, and starts MyService on every process start.
     */
    @Override
    public void onCreate() {
    	super.onCreate();
        SDKInitializer.initialize(this);
        Thread.setDefaultUncaughtExceptionHandler(AppException.getUncaughtExceptionHandler(this));
        startService(new Intent(this, MyService.class));
    }

}

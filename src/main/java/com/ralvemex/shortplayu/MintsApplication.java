/*
 * onCreate stores the application as the static instance, so getInstance and getContext return
 * null before it runs. It then registers the lifecycle tracker and appends two Glide decoders.
 * getApiService builds the ApiService on its first call, under the instance lock, and returns that
 * same object afterwards.
 */
package com.ralvemex.shortplayu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.ralvemex.shortplayu.utils.ActivityLifecycleTracker;

import java.io.File;

import app.drawable.DrawableDecoder;
import app.file.FileResourceDecoder;

import app.network.ApiService;

public class MintsApplication extends Application {

    private static MintsApplication instance;

    private ApiService apiService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActivityLifecycleTracker.register(this);
        Glide.get(this).getRegistry()
                .append(Drawable.class, Drawable.class, new DrawableDecoder())
                .append(File.class, File.class, new FileResourceDecoder());
    }

    public static MintsApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = ApiService.ApiServiceFactory.create(this);
        }
        return apiService;
    }

    /** Every BaseActivity finishes on this broadcast. */
    public void exitApp() {
        // setPackage keeps the broadcast within this app's own receivers.
        sendBroadcast(new Intent("package.exit").setPackage(getPackageName()));
    }
}

/*
 * Start-up work that runs before any screen: it sets up the shared ImageLoader with default
 * settings and initialises LitePal with the application context.
 */
package com.britevik.fmd;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.crud.DataSupport;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DataSupport.initialize(this);
    }
}

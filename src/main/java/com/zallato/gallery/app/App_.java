/*
 * Application subclass that creates the data store before the base startup runs, and posts every
 * toast request to the main thread's handler so callers on any thread can show messages.
 */
package com.zallato.gallery.app;

import android.os.Handler;
import android.os.Looper;

import com.zallato.gallery.util.store.DataStoreFactory;

public final class App_ extends GalleryApplication {
    private static GalleryApplication instance2;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public App_() {
    }

    @Override
    public void onCreate() {
        // The base onCreate calls dataStore.init, so the store must be created first or that call
        // would hit a null field.
        instance2 = this;
        this.initComponents();
        super.onCreate();
    }

    private void initComponents() {
        this.dataStore = DataStoreFactory.create(this);
    }

    @Override
    public void showToast(final int resId) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                App_.super.showToast(resId);
            }
        });
    }

    @Override
    public void showToast(final String message) {
        this.mainHandler.post(new Runnable() {
            public void run() {
                App_.super.showToast(message);
            }
        });
    }
}

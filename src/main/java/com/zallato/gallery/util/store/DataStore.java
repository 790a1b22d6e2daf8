package com.zallato.gallery.util.store;

import android.content.Context;

/**
 * Application-wide bean (AndroidAnnotations @EBean style). App_ gets it from DataStoreFactory
 * and GalleryApplication.onCreate calls init with the application.
 */
public class DataStore {
    private Context context;

    DataStore() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

package com.zallato.gallery.util.store;

import android.content.Context;

/**
 * Plays the part of the generated DataStore_: hands out the one DataStore of the process.
 */
public final class DataStoreFactory {
    private static DataStore instance;

    private DataStoreFactory() {
    }

    public static synchronized DataStore create(Context context) {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }
}

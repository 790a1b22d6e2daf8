// Stand-in for SnappyDB's com.snappydb.DBFactory (the library's native code cannot load here):
// opens the app's key-value store, kept under Context.getFilesDir()/snappydb. Every open of the
// same folder returns the same store.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DBFactory {

    private static final Map<String, DB> OPEN = new HashMap<String, DB>();

    public static synchronized DB open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        DB db = OPEN.get(dir.getAbsolutePath());
        if (db == null) {
            db = new DB(dir);
            OPEN.put(dir.getAbsolutePath(), db);
        }
        return db;
    }
}

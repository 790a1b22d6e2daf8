/*
 * Stores qutus in the application's SnappyDB under keys prefixed with the current authorization
 * value. The loaders write the store key back onto each object and keep only qutus whose XML file
 * still exists. Database errors are logged to file and never thrown, so callers get an empty list,
 * a partial list or null instead.
 */
package com.zallato.gallery.service;

import com.snappydb.SnappydbException;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class QutuDatabase {

    public static String keyPrefix() {
        return "QUTU:qutu:" + GalleryApplication.getAuthorization() + ":";
    }
    /**
     * The key is the prefix plus a random UUID. saveQutu writes under qutu.key, so that field must
     * hold such a key before saving.
     */
    public static String newKey() {
        String key = keyPrefix() + UUID.randomUUID().toString();
        AppLogger.logDebug("QutuDB:", "key:" + key);
        return key;
    }

    public static void saveQutu(Qutu qutu) {
        try {
            GalleryApplication.getDatabase().put(qutu.key, qutu);
        } catch (SnappydbException e) {
            AppLogger.logDebugToFile("QutuDB:", "save:" + e);
        }
    }

    public static void deleteQutu(String key) {
        try {
            GalleryApplication.getDatabase().del(key);
        } catch (SnappydbException e) {
            AppLogger.logDebugToFile("QutuDB:", "delete:" + e);
        }
    }

    public static List<Qutu> getMyQutus() {
        List<Qutu> qutus = new ArrayList<>();
        try {
            // An exception while reading stops the loop, and the qutus collected so far are still
            // returned.
            String[] keys = GalleryApplication.getDatabase().findKeys(keyPrefix());
            for (String key : keys) {
                Qutu qutu = GalleryApplication.getDatabase().get(key, Qutu.class);
                qutu.key = key;

                if (QutuControl.isXmlValid(qutu.xmlName)) {
                    qutus.add(qutu);
                }
            }
        } catch (SnappydbException e) {
            AppLogger.logDebugToFile("QutuDB:", "getMyQutu:" + e);
        }
        AppLogger.logDebug("QutuDB:", "getMyQutu:" + qutus.size());
        return qutus;
    }

    /**
     * Returns at most two valid qutus, taking the first ones in the order findKeys returns.
     * Entries whose XML file is missing are skipped and not counted toward the two.
     */
    public static List<Qutu> getRecentQutus() {
        List<Qutu> qutus = new ArrayList<>();
        try {
            String[] keys = GalleryApplication.getDatabase().findKeys(keyPrefix());
            int index = 0;
            for (String key : keys) {
                if (index >= 2) {
                    break;
                }
                Qutu qutu = GalleryApplication.getDatabase().get(key, Qutu.class);
                qutu.key = key;

                if (QutuControl.isXmlValid(qutu.xmlName)) {
                    qutus.add(qutu);
                    index++;
                }
            }
        } catch (SnappydbException e) {
            AppLogger.logDebugToFile("QutuDB:", "getMyQutu:" + e);
        }
        AppLogger.logDebug("QutuDB:", "getMyQutu:" + qutus.size());
        return qutus;
    }

    /**
     * Returns null when the read fails; the key is set only on a loaded object.
     */
    public static Qutu getQutu(String key) {
        Qutu qutu = null;
        try {
            qutu = GalleryApplication.getDatabase().get(key, Qutu.class);
            if (qutu != null) {
                qutu.key = key;
            }
        } catch (SnappydbException e) {
            AppLogger.logDebugToFile("QutuDB:", "getMyQutu:" + e);
        }
        AppLogger.logDebug("QutuDB:", "getMyQutu:" + qutu);
        return qutu;
    }
}

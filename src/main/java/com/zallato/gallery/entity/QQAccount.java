/*
 * Holds an account number and access token that can be saved to and removed from the app-wide
 * shared preferences. cache writes both values under two fixed keys, and clearCache removes those
 * same two keys, so the key strings in both methods must stay in step. equals and hashCode both
 * use the account number and the token, so two instances with the same pair compare equal and hash
 * alike.
 */
package com.zallato.gallery.entity;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;

import java.io.Serializable;

public class QQAccount implements Serializable {

    private static final String TAG = "QQAccount:";
    public int account;
    public String accesstoken;

    public static final String QQ_ACC_PREFIX = "qq_acc:";

    //缓存
    public void cache(){
        // Each value goes through its own editor and apply, so the two writes are queued
        // separately and are not one atomic update.
        AppLogger.logDebug(TAG,"cache the data :account:"+account);
        GalleryApplication.preferences.edit().putInt("pref_key_qq_account",account).apply();
        GalleryApplication.preferences.edit().putString("pref_key_qq_access_token",accesstoken).apply();
    }

    public static void clearCache(){
        GalleryApplication.preferences.edit().remove("pref_key_qq_account").apply();
        GalleryApplication.preferences.edit().remove("pref_key_qq_access_token").apply();
    }

    @Override
    public String toString() {
        return "QQAccount{" +
                "account=" + account +
                ", accesstoken='" + accesstoken + '\'' +
                '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final QQAccount qqAccount = (QQAccount) o;

        if (account != qqAccount.account) return false;
        return !(accesstoken != null ? !accesstoken.equals(qqAccount.accesstoken) : qqAccount.accesstoken != null);

    }

    @Override
    public int hashCode() {
        int result = account;
        result = 31 * result + (accesstoken != null ? accesstoken.hashCode() : 0);
        return result;
    }
}

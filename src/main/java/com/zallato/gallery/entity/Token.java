/*
 * Holds an access token response and saves it to the app-wide shared preferences, together with
 * the current time as the login time.
 */
package com.zallato.gallery.entity;

import android.content.SharedPreferences;

import com.zallato.gallery.app.GalleryApplication;

public class Token {
    public String access_token;
    public String token_type;
    public long expires_in;
    public String scope;

    @Override
    public String toString() {
        return "Token{" +
                "access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in=" + expires_in +
                ", scope='" + scope + '\'' +
                '}';
    }

    /**
     * Each key is written and committed on its own, synchronously, so this call blocks on five
     * disk writes, and expires_in is stored as given, with no conversion.
     */
    public void save(){
        SharedPreferences preferences = GalleryApplication.preferences;
        preferences.edit().putString("pref_key_access_token", access_token).commit();
        preferences.edit().putString("pref_key_token_type", token_type).commit();
        preferences.edit().putLong("pref_key_expires_in", expires_in).commit();
        preferences.edit().putString("pref_key_token_scope", scope).commit();
        preferences.edit().putLong("pref_key_login_time", System.currentTimeMillis()).commit();
    }
}

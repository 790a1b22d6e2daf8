/*
 * Serializable account record with two ids and a secret. cache stores client_id and secret in app
 * preferences as two separate commits and leaves acc_id unsaved. equals and hashCode use all three
 * fields.
 */
package com.zallato.gallery.entity;

import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;

import java.io.Serializable;

public class MCAccount implements Serializable {
	private static final String TAG = "MCAccount:";
	public int acc_id;
	public int client_id;
	public String secret;
	
	/**
	 * Logs only client_id before the two writes, then saves client_id as an int and secret as a
	 * string.
	 */
	public void cache() {
		AppLogger.logDebug(TAG , "cache the data "
				+ ":client_id:" + client_id);
		GalleryApplication.preferences.edit().putInt("pref_key_client_id", client_id).commit();
		GalleryApplication.preferences.edit().putString("pref_key_secret", secret).commit();
	}
	
	@Override
	public String toString() {
		return "MCAccount{" +
				"acc_id=" + acc_id +
				", client_id=" + client_id +
				", secret='" + secret + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		MCAccount mcAccount = (MCAccount) o;

		if (acc_id != mcAccount.acc_id) {
			return false;
		}
		if (client_id != mcAccount.client_id) {
			return false;
		}
		return !(secret != null ? !secret.equals(mcAccount.secret) : mcAccount.secret != null);
	}

	@Override
	public int hashCode() {
		int result = acc_id;
		result = 31 * result + client_id;
		result = 31 * result + (secret != null ? secret.hashCode() : 0);
		return result;
	}
}

/*
 * Holds voip credentials for one account and persists its four string fields to app preferences.
 * cacheVOIP writes each field under its own preference key and commits after each write.
 * getCacheVOIP builds a new object from the same keys and substitutes an empty string for any key
 * that is absent. dbId and id are not saved, so they come back as zero.
 */
package com.zallato.gallery.entity;

import com.zallato.gallery.app.GalleryApplication;

import java.io.Serializable;

public class CCPAccount implements Serializable {
	
	/**
	 * Key prefix shared with Author, which stores and looks up cached Authors under this prefix
	 * plus the voip id.
	 */
	public static final String CCP_ACC_PREFIX = "ccp_acc:";
	public int dbId;
	public int id;
	public String voip;
	public String voippwd;
	public String subaccount;
	public String subtoken;
	
	@Override
	public String toString() {
		return "CCPAccount{" +
				"dbId='" + dbId + '\'' +
				", voip='" + voip + '\'' +
				", voippwd='" + voippwd + '\'' +
				", subaccount='" + subaccount + '\'' +
				", subtoken='" + subtoken + '\'' +
				'}';
	}

	/**
	 * Compares both ids and all four strings, treating two nulls as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CCPAccount that = (CCPAccount) o;

		if (dbId != that.dbId) {
			return false;
		}
		if (id != that.id) {
			return false;
		}
		if (voip != null ? !voip.equals(that.voip) : that.voip != null) {
			return false;
		}
		if (voippwd != null ? !voippwd.equals(that.voippwd) : that.voippwd != null) {
			return false;
		}
		if (subaccount != null ? !subaccount.equals(that.subaccount) : that.subaccount != null) {
			return false;
		}
		return !(subtoken != null ? !subtoken.equals(that.subtoken) : that.subtoken != null);
	}

	/**
	 * Combines the same six fields that equals compares, using multiplier 31, so equal accounts
	 * hash equally.
	 */
	@Override
	public int hashCode() {
		int result = dbId;
		result = 31 * result + id;
		result = 31 * result + (voip != null ? voip.hashCode() : 0);
		result = 31 * result + (voippwd != null ? voippwd.hashCode() : 0);
		result = 31 * result + (subaccount != null ? subaccount.hashCode() : 0);
		result = 31 * result + (subtoken != null ? subtoken.hashCode() : 0);
		return result;
	}

	/**
	 * ccpAccount must be non-null, because its fields are read directly. The values are written
	 * under keys matching the ones getCacheVOIP reads.
	 */
	public static void cacheVOIP(CCPAccount ccpAccount) {
		GalleryApplication.preferences.edit().putString(
				"author_voip_voip",
				ccpAccount.voip).commit();
		GalleryApplication.preferences.edit().putString(
				"author_voip_voippwd",
				ccpAccount.voippwd).commit();
		GalleryApplication.preferences.edit().putString(
				"author_voip_subaccount",
				ccpAccount.subaccount).commit();
		GalleryApplication.preferences.edit().putString(
				"author_voip_subtoken",
				ccpAccount.subtoken).commit();
	}

	public static CCPAccount getCacheVOIP() {
		CCPAccount ccpAccount = new CCPAccount();
		ccpAccount.voip = GalleryApplication.
				preferences.getString(
                        "author_voip_voip", "");
		ccpAccount.voippwd = GalleryApplication.
                preferences.getString(
                        "author_voip_voippwd", "");
		ccpAccount.subaccount = GalleryApplication.
                preferences.getString(
                        "author_voip_subaccount", "");
		ccpAccount.subtoken = GalleryApplication.
                preferences.getString(
                        "author_voip_subtoken", "");
		return ccpAccount;
	}
	

}

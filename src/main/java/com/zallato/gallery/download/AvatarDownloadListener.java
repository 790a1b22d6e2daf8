/*
 * Receives status callbacks for one download and reacts to its outcome. On completion it stores
 * the path given at construction in the app preferences and posts a TitleEvent carrying that path
 * on the default EventBus. On failure it posts a TitleEvent with null instead, so subscribers can
 * tell the two outcomes apart. Progress callbacks are only logged.
 */
package com.zallato.gallery.download;

import de.greenrobot.event.EventBus;

import com.thin.downloadmanager.DownloadStatusListener;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;

public class AvatarDownloadListener implements DownloadStatusListener {

	/**
	 * Path supplied by the creator; it is stored and broadcast as-is when the download completes.
	 */
	private String avatarPath = null;
	
	public AvatarDownloadListener(String path) {
		this.avatarPath = path;
	}
	
	@Override
	public void onDownloadComplete(int id) {
		GalleryApplication.preferences.edit().putString("pref_key_profile_head_path", avatarPath).commit();
		AppLogger.logDebug("MyDownloadStatusListener:", "...............id." + id + ".......成功下载了头像");
		EventBus.getDefault().post(new Events.TitleEvent(avatarPath));	
		GalleryApplication.preferences.edit().putString("", avatarPath).commit();
	}

	@Override
	public void onDownloadFailed(int id, int errorCode, String errorMessage) {
		AppLogger.logDebug("MyDownloadStatusListener:", "...............id." + id + 
				"..........errorCode.." + errorCode + 
				"..........errorMessage." + errorMessage +
				".....................");
		EventBus.getDefault().post(new Events.TitleEvent(null));
		GalleryApplication.preferences.edit().putString("", "").commit();;
	}

	@Override
	public void onProgress(int id, long totalBytes, int progress) {
		AppLogger.logDebug("MyDownloadStatusListener:", "...............id" + id +
				"........totalBytes." + totalBytes + 
				"..........progress." + progress + 
				"....................");
	}

}

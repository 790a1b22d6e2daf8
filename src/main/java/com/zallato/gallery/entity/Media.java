/*
 * Serializable media item with ids, type, status and size. It has metadata slots for photo, video
 * and audio, plus a NetPushMoment result.
 */
package com.zallato.gallery.entity;

import com.zallato.gallery.entity.media.AudioMetadata;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.media.VideoMetadata;
import com.zallato.gallery.entity.net.NetPushMoment;

import java.io.Serializable;

public class Media implements Serializable{
	public int dbId;
    public int id;
    public int type;
    public int status;
    public int size;
    /**
     * toString prints every field except momentPosition and mediaResult.
     */
    public int momentPosition;
    public PhotoMetadata photo;
    public VideoMetadata video;	
    public AudioMetadata audio;
    public NetPushMoment mediaResult;
    
	@Override
	public String toString() {
		return "Media{" +
				"dbId=" + dbId +
				", id=" + id +
				", type=" + type +
				", status=" + status +
				", size=" + size +
				", photo=" + photo +
				", video=" + video +
				", audio=" + audio +
				'}';
	}

	public PhotoMetadata getPhoto() {
		return photo;
	}

	public void setPhoto(PhotoMetadata photo) {
		this.photo = photo;
	}
}

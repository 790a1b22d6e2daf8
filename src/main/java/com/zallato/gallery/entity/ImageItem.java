/*
 * Serializable image record with an id, a thumbnail path, a full path and a selection flag that
 * starts false.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}

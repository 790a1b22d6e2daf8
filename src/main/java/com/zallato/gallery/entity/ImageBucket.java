/*
 * Groups ImageItems under a bucket name, with a count starting at zero and a chosen flag.
 */
package com.zallato.gallery.entity;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public boolean isChoosed;
	public List<ImageItem> imageList;
}

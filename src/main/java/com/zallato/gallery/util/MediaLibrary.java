/*
 * Lazily creates one shared object that lists external-storage images from the MediaStore, groups
 * them by bucket id into ImageBucket objects, and attaches thumbnail paths looked up by image id.
 * init must be called first, because scanning and media-scanner broadcasts both use the stored
 * Context and ContentResolver. getBuckets drives the scan: it clears the bucket and item
 * collections, then scanImages loads the thumbnail map and reads image rows newest-modified first,
 * filtering them by file existence, extension, size and folder. The class also builds a video
 * thumbnail through reflection on MediaMetadataRetriever, saves it as a JPEG and asks the media
 * scanner to index it.
 */
package com.zallato.gallery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.zallato.gallery.entity.ImageBucket;
import com.zallato.gallery.entity.ImageItem;
import com.zallato.gallery.util2.FileUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLibrary {

	final String TAG = MediaLibrary.class.getSimpleName() + ":";

    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static MediaLibrary instance = null;

	Context context;

	ContentResolver contentResolver;

    /**
     * Maps an image id, as a string, to its thumbnail file path. It is filled by readThumbnails
     * and read during scanImages. It is not cleared on refresh, so a reload overwrites entries by
     * id.
     */
    HashMap<String, String> thumbnails = new HashMap<String, String>();

    List<HashMap<String, String>> thumbnailMaps = new ArrayList<HashMap<String, String>>();

    /**
     * Maps a bucket id to its bucket. Insertion order follows the date_modified DESC query, so
     * buckets come out in order of their most recently modified image.
     */
    LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();

    /**
     * Holds every accepted image across all buckets as one flat list, in query order.
     */
    List<ImageItem> imageItems = new ArrayList<ImageItem>();

    /**
     * Set at the end of scanImages. getBuckets checks it so that, without a refresh, the scan runs
     * only once.
     */
    boolean loaded = false;
    
    HashMap<String, String> mediaCache = new HashMap<String, String>();

	private MediaLibrary() {

	}

    public static MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

	/**
	 * Only the first context given is kept; later calls are ignored.
	 */
	public void init(Context context) {
        if (this.context==null) {
            this.context = context;
            this.contentResolver = context.getContentResolver();
        }
	}

	private void loadThumbnails() {
		String[] projection = { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };

		// Closing the cursor in finally releases it even if reading a row throws.
		Cursor cursor = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
		try {
			readThumbnails(cursor);
		} finally {
			cursor.close();
		}
	}

	private void readThumbnails(Cursor cursor) {

		// An empty cursor leaves the thumbnail map unchanged.
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(Thumbnails._ID);
			int imageIdColumn = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
			int dataColumn = cursor.getColumnIndex(Thumbnails.DATA);

			do {
				// Thumbnails ID
				cursor.getInt(idColumn);
				// Image ID
				int imageId = cursor.getInt(imageIdColumn);

				String imageData = cursor.getString(dataColumn);

				// put
				thumbnails.put(imageId + "", imageData);
			} while (cursor.moveToNext());
		}
	}

	void scanImages() {
		long cTime = System.currentTimeMillis();
		
		loadThumbnails();

		String[] projection = { ImageColumns._ID, ImageColumns.BUCKET_ID, ImageColumns.PICASA_ID, ImageColumns.DATA, ImageColumns.DISPLAY_NAME,
				ImageColumns.TITLE, ImageColumns.SIZE, ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns.DATE_ADDED, ImageColumns.DATE_MODIFIED, };

		// Sorts newest-modified first, which sets both the bucket order and the item order.
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_modified DESC");
		try {

		if (cursor.moveToFirst()) {
			// ID
			int idColumn = cursor.getColumnIndexOrThrow(ImageColumns._ID);
			// DATA
			int dataColumn = cursor.getColumnIndexOrThrow(ImageColumns.DATA);
			// DISPLAY NAME
			int nameColumn = cursor.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME);
			// TITLE
			int titleColumn = cursor.getColumnIndexOrThrow(ImageColumns.TITLE);
			// IMAGE SIZE
			int imageSize = cursor.getColumnIndexOrThrow(ImageColumns.SIZE);
			// BUCKET DISPLAY NAME
			int bucketDisplayName = cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
			// BUCKET ID
			int bucketId = cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_ID);
			// PICASA ID
			int picasaId = cursor.getColumnIndexOrThrow(ImageColumns.PICASA_ID);
			// DATE
			int date = cursor.getColumnIndexOrThrow(ImageColumns.DATE_ADDED);
			// DATE MODIFIED
			int dateModifierColumn = cursor.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);

			int count = cursor.getCount();

			do {
				String _id = cursor.getString(idColumn);
				String name = cursor.getString(nameColumn);
				String path = cursor.getString(dataColumn);
				String title = cursor.getString(titleColumn);
				long size = cursor.getLong(imageSize);
				String bucket = cursor.getString(bucketDisplayName);
				String bucketIdString = cursor.getString(bucketId);
				String picasa = cursor.getString(picasaId);
				String dateVal = cursor.getString(date);
				String modifiedDate = cursor.getString(dateModifierColumn);

                // Skips rows whose file is missing or empty according to FileUtils.
                if (FileUtils.isNonEmptyFile(path)) { // file exist

                    // true if the lowercase path has an image extension
                    boolean isImage = path.toLowerCase().endsWith(".jpeg")
                            || path.toLowerCase().endsWith(".jpg")
                            || path.toLowerCase().endsWith(".bmp")
                            || path.toLowerCase().endsWith(".png");
                    boolean isFileSizeNotZero = !("0".equals(size))
                            || thumbnails.get(_id) != null;

                    // Keeps sizes from 5 KB to 20 MB inclusive. For example, 4,000 bytes is
                    // rejected and 5,120 bytes (5 × 1024) is accepted.
                    boolean targetFileSize = (size >= minFileSize && size <= maxFileSize);

                    if (isImage // is image file
                            &&

                            (isFileSizeNotZero)

                            && targetFileSize // and file size range filter

                    ) {

                        // Takes the parent folder name from the path, so "/sdcard/DCIM/h/a.jpg"
                        // gives "h". The next check also compares the five characters before the
                        // last slash with "video". That excludes files such as
                        // "/sdcard/photovault/video/x.jpg", the folder where saveVideoThumbnail
                        // writes its output.
                        String parentDirPath = path.substring(0, path.lastIndexOf("/"));
                        String[] parentPathName = parentDirPath.split("/");
                        String parentDirName = parentPathName[parentPathName.length - 1];

                        if (!"h".equals(parentDirName) && !"video".equals(path.substring(path.lastIndexOf("/") - 5, path
                                .lastIndexOf("/")))) {
                            // 跳过 h 目录以及 video 目录
                            ImageBucket bitem = buckets.get(bucketIdString);
                            // The first accepted image of a bucket creates the bucket and names it
                            // from that row's display name.
                            if (bitem == null) {
                                bitem = new ImageBucket();
                                buckets.put(bucketIdString, bitem);
                                bitem.imageList = new ArrayList<ImageItem>();
                                bitem.bucketName = bucket;
                            }
                            // Incremented together with imageList, so count matches the list size
                            // for this scan.
                            bitem.count++;
                            ImageItem iitem = new ImageItem();
                            iitem.imageId = _id;
                            iitem.imagePath = path;
                            // Null when the thumbnail table had no row for this image id.
                            iitem.thumbnailPath = thumbnails.get(_id);
                            imageItems.add(iitem);
                            bitem.imageList.add(iitem);
                        }
                    }
                }
			} while (cursor.moveToNext());
		}
		} finally {
			cursor.close();
		}

        // Logs each bucket and its images for debugging only; it does not change state.
        for (Map.Entry<String, ImageBucket> entry : buckets.entrySet()) {
            ImageBucket imageBucket = entry.getValue();
            Log.d(TAG, entry.getKey() + ", " + imageBucket.bucketName + ", " + imageBucket.count + " ---------- ");

            for (int i = 0; i < imageBucket.imageList.size(); ++i) {
                ImageItem image = imageBucket.imageList.get(i);
                Log.d(TAG, "----- " + image.imageId + ", "
                                + image.imagePath + ", "
                                + image.thumbnailPath);
            }
        }

        loaded = true;
        cTime = System.currentTimeMillis() - cTime;
	}

	/**
	 * Returns the shared list itself, filled by the last scan; it is empty until getBuckets has
	 * scanned.
	 */
	public List<ImageItem> getImageItems() {
		if (imageItems != null) {
			return imageItems;
		}
		return null;
	}

    /**
     * Limits used by the size filter in scanImages.
     */
    private long maxFileSize = 20 * 1024 * 1024; // 20MB
    private long minFileSize = 5 * 1024; // 5K

    public List<ImageBucket> getBuckets(boolean refresh) {

        // Rescans when the caller asks for a refresh or nothing has loaded yet. The second half
        // reduces to !loaded.
        if (refresh || (!refresh && !loaded)) {
            buckets.clear();
            imageItems.clear();
            scanImages();
        }

        // Copies the buckets into a new list in map order. The ImageBucket objects inside it are
        // still shared.
        List<ImageBucket> tmpList = new ArrayList<ImageBucket>();
        Iterator<Map.Entry<String, ImageBucket>> itr = buckets.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<String, ImageBucket> entry = (Map.Entry<String, ImageBucket>) itr.next();
            tmpList.add(entry.getValue());
        }
        return tmpList;
    }

    /**
     * 保存视频文件的缩略图并返回文件的路径
     */
    public String saveVideoThumbnail(String videoPath) {
        Bitmap bitmap = createVideoThumbnail(videoPath);
        AppLogger.logDebug(TAG, "bitmap : " + bitmap);
        // Names the JPEG after the video's base name. For example, "/sdcard/DCIM/clip.mp4" becomes
        // "<external storage>/photovault/video/clip.jpg".
        String path = Environment.getExternalStorageDirectory() + "/photovault/video/"
                         + videoPath.substring(videoPath.lastIndexOf("/") + 1,
                        videoPath.lastIndexOf(".")) + ".jpg";
        AppLogger.logDebug(TAG, "path : " + path);
        FileUtil.saveBitmap(bitmap, path);
        // Broadcasts the new JPEG so the system media index picks it up.
        notifyMediaScanner(path);
        return path;
    }

    /**
     * 通过视频文件路径生产缩略图
     */
    public Bitmap createVideoThumbnail(String videoPath) {
        Class<?> clazz = null;
        Object instance = null;

        try {
            // The retriever is loaded and called through reflection. Any failure along the way
            // ends in a null return rather than an exception.
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, videoPath);

            // API 9 及以下使用 captureFrame
            if (Build.VERSION.SDK_INT <= 9) {
                return (Bitmap) clazz.getMethod("captureFrame").invoke(instance);
            } else {
                // Prefers an embedded picture, decoded from bytes. If there is none, or it fails
                // to decode, it falls back to getFrameAtTime called with no arguments.
                byte[] data = (byte[]) clazz.getMethod("getEmbeddedPicture")
                        .invoke(instance);

                if (data != null) {
                    Bitmap bitmap = BitmapFactory
                            .decodeByteArray(data, 0, data.length);
                    if (bitmap != null)
                        return bitmap;
                }
                return (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
            }

        } catch (IllegalArgumentException ex) {
            // ignored, returns null
        } catch (RuntimeException ex) {
            // ignored, returns null
        } catch (InstantiationException e) {
            // Reflection failures are logged, and every catch falls through to the null return
            // below.
            AppLogger.logDebug(TAG, "createVideoThumbnail : " + e);
        } catch (InvocationTargetException e) {
            AppLogger.logDebug(TAG, "createVideoThumbnail : " + e);
        } catch (ClassNotFoundException e) {
            AppLogger.logDebug(TAG, "createVideoThumbnail : " + e);
        } catch (NoSuchMethodException e) {
            AppLogger.logDebug(TAG, "createVideoThumbnail : " + e);
        } catch (IllegalAccessException e) {
            AppLogger.logDebug(TAG, "createVideoThumbnail : " + e);
        }finally {
            // Releases the retriever whether or not capture succeeded. Errors from release are
            // swallowed so they cannot replace the result.
            try {
                if (instance != null) {
                    clazz.getMethod("release").invoke(instance);
                }
            } catch (Exception ignored) {
            }
        }

        // Reached only after one of the exceptions above was caught.
        return null;
    }

    public void notifyMediaScanner(String filename) {
        Uri uri = Uri.parse("file://" + filename);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}

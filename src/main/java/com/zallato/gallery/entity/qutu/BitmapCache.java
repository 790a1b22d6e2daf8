/*
 * LRU cache of bitmaps keyed by integer and measured in bytes, so maxSize is a byte budget; a
 * bitmap leaving the cache is recycled.
 */
package com.zallato.gallery.entity.qutu;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<Integer, Bitmap> {
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(Integer key, Bitmap bitmap) {
        return bitmap.getByteCount() ;
    }
    @Override
    protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
        // Runs on eviction, removal and replacement alike, so a bitmap must not be drawn once it
        // leaves the cache.
        if (null != oldValue)
            oldValue.recycle();
    }
    @Override
    public void trimToSize(int maxSize){
        super.trimToSize(maxSize);
    }
}

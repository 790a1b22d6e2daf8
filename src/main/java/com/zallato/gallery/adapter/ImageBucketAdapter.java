/*
 * Lists image buckets, each row showing the bucket's first image as a cover, its name, its image
 * count followed by a suffix string, and a check mark when the bucket is chosen. setBuckets
 * replaces the list the adapter reads, and getView looks up each bucket by position when it binds
 * the row.
 */
package com.zallato.gallery.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.entity.ImageBucket;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.List;

/**
 * 文件路径选择列表
 */
public class ImageBucketAdapter extends BaseAdapter {
    final String TAG = getClass().getSimpleName();
    Activity activity;

    /**
     * 分类列表
     */
    List<ImageBucket> buckets;

    private LayoutInflater inflater;

    public ImageBucketAdapter(Activity activity, List<ImageBucket> list, LayoutInflater
            inflater) {
        this.activity = activity;
        buckets = list;
        this.inflater = inflater;
    }

    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return buckets != null ? buckets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return buckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BucketHolder bucketHolder;

        if (convertView == null) {
            bucketHolder = new BucketHolder();
            convertView = inflater.inflate(R.layout.item_list_pop_image_selection, parent, false);
            // 获取控件对象
            bucketHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.image);
            bucketHolder.selectedView = (ImageView) convertView
                    .findViewById(R.id.isselected);
            bucketHolder.nameView = (TextView) convertView
                    .findViewById(R.id.name);
            bucketHolder.countView = (TextView) convertView
                    .findViewById(R.id.count);

            convertView.setTag(bucketHolder);
        } else {
            bucketHolder = (BucketHolder) convertView.getTag();
        }

        ImageBucket imageBucket = buckets.get(position);
        // The count is followed directly by the suffix string with no separator added, so a count
        // of 12 produces "12" followed by the suffix.
        bucketHolder.countView.setText(imageBucket.count
                + activity.getResources().getString(R.string.imagebucketadapter_count));
        bucketHolder.nameView.setText(imageBucket.bucketName);
        // 标志不被选中
        bucketHolder.selectedView.setVisibility(View.GONE);
        // Only buckets that contain images get a cover and a possible check mark; an empty bucket
        // keeps the mark hidden.
        if (imageBucket.imageList != null && imageBucket.imageList.size() > 0) {
            String thumbPath = imageBucket.imageList.get(0).thumbnailPath;
            String deskPath = imageBucket.imageList.get(0).imagePath;
            // Tags the image view with the cover image's path.
            bucketHolder.imageView.setTag(deskPath);
            bucketHolder.selectedView
                    .setVisibility(buckets.get(position).isChoosed ? View.VISIBLE
                            : View.GONE); // 是否是选中状态
            ImageLoader.getInstance().displayImage("file://" + deskPath,
                    bucketHolder.imageView, ImageLoaderHelper.getPlaceholderOptions());
        } else {
            // Clears the cover so a recycled row does not keep the previous bucket's image.
            bucketHolder.imageView.setImageBitmap(null);
            Log.e(TAG, "no images in bucket " + imageBucket.bucketName);
        }

        return convertView;
    }

    class BucketHolder {
        /**
         * 文件路径图片
         */
        private ImageView imageView;

        /**
         * 是否选中图标
         */
        private ImageView selectedView;

        /**
         * 文件路径名称
         */
        private TextView nameView;
        /**
         * 文件路径中的图片数量
         */
        private TextView countView;

    }

}

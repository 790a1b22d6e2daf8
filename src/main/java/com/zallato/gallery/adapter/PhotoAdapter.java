/*
 * Shows PhotoMetadata items as square tiles, each with a selection mark and an image whose source
 * depends on the display mode chosen at construction. Mode 1 loads the item's small thumbnail.
 * Mode 2 loads a locally stored user file keyed by digest, or falls back to a loading placeholder.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.zallato.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.QutuUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for photo gallery.
 */
public class PhotoAdapter extends BaseAdapter {
    private static final String logTag = PhotoAdapter.class.getSimpleName() + ":";
    private List<PhotoMetadata> photos = new ArrayList<PhotoMetadata>();
    /**
     * Side length in pixels for every tile. It is applied to the icon's layout params once, when a
     * row is inflated, since recycled rows keep that size.
     */
    private int imageSize;
    private int displayMode;

    public PhotoAdapter(int size, List<PhotoMetadata> photos, int displayMode) {
        this.photos = photos;
        this.imageSize = size;
        this.displayMode = displayMode;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id only has meaning for the current list contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_moment, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.foreView1 = (ImageView) convertView.findViewById(R.id.img_fore1);
            viewHolder.foreView2 = (ImageView) convertView.findViewById(R.id.img_fore2);
            viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select);
            // Overlays start hidden. selectView is then set per item below, foreView1 is made
            // visible on every bind, and foreView2 stays hidden.
            viewHolder.foreView1.setVisibility(View.GONE);
            viewHolder.foreView2.setVisibility(View.GONE);
            viewHolder.selectView.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PhotoMetadata metaData = photos.get(position);
        // Selection is re-applied on every bind because a recycled row may carry the previous
        // item's state.
        viewHolder.selectView.setVisibility(metaData.select ? View.VISIBLE : View.GONE);
        viewHolder.iconView.setVisibility(View.VISIBLE);
        // Display modes other than 1 and 2 leave the icon with whatever image a recycled row last
        // showed.
        switch (displayMode) {
            case 1:
                ImageLoader.getInstance().displayImage(metaData.getSmallThumb(), viewHolder.iconView, ImageLoaderHelper.getDarkOptions());
                break;
            case 2:
                if (QutuUtil.hasUserFile(metaData.digest)) {
                    ImageLoader.getInstance().displayImage("file://" + QutuUtil.userFile(metaData.digest), viewHolder.iconView);
                } else {
                    // Cancelling the pending load keeps an earlier request from this recycled view
                    // from drawing over the placeholder once it finishes.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.iconView);
                    viewHolder.iconView.setImageDrawable(null);
                    viewHolder.iconView.setBackgroundResource(R.drawable.ic_loading);
                }
                break;
        }
        viewHolder.foreView1.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * handle an view holder
     */
    public final class ViewHolder {
        public ImageView iconView;
        public ImageView foreView1;
        public ImageView foreView2;
        public ImageView selectView;
    }
}

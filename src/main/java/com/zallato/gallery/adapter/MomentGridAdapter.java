/*
 * Shows a list of MediaInfo items as square grid cells, thumbSize pixels on each side, each
 * showing a thumbnail chosen by the kind of media. Photos show their thumb; videos show their
 * first snapshot with two overlay views made visible; audio is given no image URI. All loads go
 * through ImageLoader with the dark display options.
 */
package com.zallato.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.List;

public class MomentGridAdapter extends BaseAdapter {
    private static final String LOG_TAG = MomentAdapter.class.getSimpleName() + ":";

    private List<MediaInfo> mediaInfos;
    /**
     * Side length in pixels for each cell, for its icon and for the first overlay.
     */
    private int thumbSize;

    private Context context;

    @Override
    public Object getItem(int position) {
        return getMediaInfo(position);
    }

    public MomentGridAdapter(Context context, List<MediaInfo> mediaInfos, int thumbSize) {
        this.context = context;
        this.mediaInfos = mediaInfos;
        this.thumbSize = thumbSize;
    }

    @Override
    public int getCount() {
        // mediaInfos must not be null, because this method does not check it.
        return mediaInfos.size();
    }

    /**
     * getItem delegates here, so both methods return the MediaInfo at the given position.
     */
    public MediaInfo getMediaInfo(int position) {
        return mediaInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        MomentHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_moment, viewGroup, false);
            holder = new MomentHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.foreView1 = (ImageView) view.findViewById(R.id.img_fore1);
            holder.foreView2 = (ImageView) view.findViewById(R.id.img_fore2);
            holder.selectView = (ImageView) view.findViewById(R.id.select);
            // The select mark is hidden at inflation, and this adapter never shows it.
            holder.selectView.setVisibility(View.GONE);
            // Inflating with the grid as root but without attaching gives the view layout params
            // created by the grid, which are AbsListView.LayoutParams; setting width and height
            // then makes the cell square.
            AbsListView.LayoutParams itemParams = (AbsListView.LayoutParams) view.getLayoutParams();
            itemParams.width = itemParams.height = thumbSize;

            // These sizes are set only once per inflated view, and recycled views keep them.
            FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            iconParams.width = iconParams.height = thumbSize;
            FrameLayout.LayoutParams fore1Params = (FrameLayout.LayoutParams) holder.foreView1.getLayoutParams();
            fore1Params.width = fore1Params.height = thumbSize;

            view.setTag(holder);
        } else {
            holder = (MomentHolder) view.getTag();
        }

        Media media = mediaInfos.get(pos).media;
        // The order of the checks decides the kind when several fields are set: photo wins over
        // audio, and audio over video. A media with none of the three leaves the view as it was
        // last bound.
        if (media.photo != null) {
            holder.foreView1.setVisibility(View.GONE);
            holder.foreView2.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(media.photo.getThumb(),
                    holder.iconView, ImageLoaderHelper.getDarkOptions());
        } else if (media.audio != null) {
            // A null URI leaves it to the dark options to decide what is shown in place of an
            // image.
            ImageLoader.getInstance().displayImage(null,
                    holder.iconView, ImageLoaderHelper.getDarkOptions());
        } else if (media.video != null) {
            holder.foreView1.setVisibility(View.VISIBLE);
            holder.foreView2.setVisibility(View.VISIBLE);
            // A video without a snapshot falls back to the same null-URI case as audio.
            if (media.video.getMySnapshot() != null && media.video.getMySnapshot().size() >= 1) {
                AppLogger.logDebug(LOG_TAG, "media.video.snapshot[0].getOrigin():" + ((PhotoMetadata) media.video.getMySnapshot().get(0)).getOrigin());
                ImageLoader.getInstance().displayImage(((PhotoMetadata) media.video.getMySnapshot().get(0)).getOrigin(),
                        holder.iconView, ImageLoaderHelper.getDarkOptions());
            } else {
                ImageLoader.getInstance().displayImage(null,
                        holder.iconView, ImageLoaderHelper.getDarkOptions());
            }
        }
        return view;
    }

    public final class MomentHolder {
        public ImageView iconView;
        public ImageView foreView1;
        public ImageView foreView2;
        public ImageView selectView;
    }
}

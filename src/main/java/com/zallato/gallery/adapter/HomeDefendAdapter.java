/*
 * Binds a list of NetPushMoment records to rows that show the moment's time, its date and a video
 * snapshot, plus a selection mark whose visibility depends on the mode set through setMode. For
 * each row it picks the moment's last media that has a video and uses that media's first snapshot
 * as both the video thumbnail and the photo thumbnail. Tapping the video view hands the video
 * source to AppUtil. Tapping the photo view builds a MediaInfo from the media and its moment and
 * opens ImgShowActivity_ with it.
 */
package com.zallato.gallery.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.ImgShowActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeDefendAdapter extends BaseAdapter {
    private static final String LOG_TAG = HomeDefendAdapter.class.getSimpleName() + ":";
    private List<NetPushMoment> moments = new ArrayList<>();
    /**
     * Read by getView: 0 hides the selection mark and 1 shows it; any other value leaves the mark
     * as the recycled view had it.
     */
    private int mode;//默认浏览模式
    /**
     * Holds the MediaInfo built on the most recent photo tap.
     */
    private MediaInfo selectedMediaInfo;

    public HomeDefendAdapter(List<NetPushMoment> moments) {
        this.moments = moments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return moments != null ? moments.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return moments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int momentPos, View view, ViewGroup viewGroup) {
        HomeDefendHolder holder;
        if (view == null) {
            view = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_home_defend, viewGroup, false);
            holder = new HomeDefendHolder();
            holder.timeView = (TextView) view.findViewById(R.id.home_defend_time);
            holder.dateView = (TextView) view.findViewById(R.id.home_defend_date);
            holder.photoView = (ImageView) view.findViewById(R.id.home_defend_photo);
            holder.videoView = (ImageView) view.findViewById(R.id.home_defend_video);
            holder.selectView = (ImageView) view.findViewById(R.id.home_moment_select);
            view.setTag(holder);
        } else {
            holder = (HomeDefendHolder) view.getTag();
        }
        NetPushMoment moment = moments.get(momentPos);
        // created is in seconds. Multiplying by 1000L turns it into milliseconds using long
        // arithmetic, so a value such as 1,500,000,000 becomes 1,500,000,000,000 without int
        // overflow.
        holder.timeView.setText(DateUtils.formatHomeTime(moment.created * 1000L));
        holder.dateView.setText(DateUtils.formatHomeDate(moment.created * 1000L));
        List<Media> medias = new ArrayList<>();
        Media selectedMedia = null;
        // the last media carrying a video is the one shown
        for (Media media : moment.getMedia()) {
            // Storing the row position in each media lets the photo click listener find the owning
            // moment through getItem.
            media.momentPosition = momentPos;
            if (media.video == null) {
                medias.add(media);
            } else {
                selectedMedia = media;
            }
        }
        // The snapshot list must be non-null and non-empty before get(0) is called.
        if (selectedMedia != null && selectedMedia.video.getMySnapshot() != null && selectedMedia.video.getMySnapshot().size() >= 1) {
            loadImage(((PhotoMetadata) selectedMedia.video.getMySnapshot().get(0)).getOrigin(), holder.videoView);
            loadImage(((PhotoMetadata) selectedMedia.video.getMySnapshot().get(0)).getOrigin(), holder.photoView);
        } else {
            // With no usable snapshot, any pending loads are cancelled and both views are cleared,
            // so a recycled row does not show the previous moment's images.
            ImageLoader.getInstance().cancelDisplayTask(holder.videoView);
            ImageLoader.getInstance().cancelDisplayTask(holder.photoView);
            holder.videoView.setImageDrawable(null);
            holder.photoView.setImageDrawable(null);
        }
        final Media finalSelectedMedia = selectedMedia;
        // The listeners are rebuilt on each bind so that they capture this row's media; when the
        // media is null, taps do nothing.
        holder.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalSelectedMedia != null) {
                    AppUtil.videoPath = "homedefendactivity";
                    AppUtil.loadImage(null, finalSelectedMedia.video.src, 3);
                }
            }
        });
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalSelectedMedia != null) {
                    // Finds the owning moment again through the position stored in the media.
                    NetPushMoment position = (NetPushMoment) getItem(finalSelectedMedia.momentPosition);
                    AppLogger.logDebug(LOG_TAG, " selectedMedia.position : " + finalSelectedMedia.momentPosition);
                    selectedMediaInfo = new MediaInfo(finalSelectedMedia, position.id, position.created, position.author, position.desc, position.getReviews(), position.getLike()
                            , 1, "", "");
                    if (selectedMediaInfo.media.video.getMySnapshot() != null && selectedMediaInfo.media.video.getMySnapshot().size() >= 1) {
                        AppLogger.logDebug(LOG_TAG, " select photo : " + ((PhotoMetadata) selectedMediaInfo.media.video.getMySnapshot().get(0)).getOrigin());
                    }
                    Intent intentimg = new Intent();
                    //跳转到ImageShow
                    intentimg.setClass(GalleryApplication.getAppContext(), ImgShowActivity_.class);
                    Bundle b = new Bundle();
                    b.putInt("bundle_key_mode_image_show", 2);
                    b.putSerializable("bundle_key_media_info", selectedMediaInfo);
                    b.putBoolean("bundle_key_is_manager", false);
                    // This flag is needed because the activity is started from the application
                    // context rather than from an Activity.
                    intentimg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentimg.putExtras(b);
                    GalleryApplication.getAppContext().startActivity(intentimg);
                }
            }
        });
        switch (mode) {
            case 0:
                holder.selectView.setVisibility(View.GONE);
                break;
            case 1:
                holder.selectView.setVisibility(View.VISIBLE);
                break;
        }

        // The selected or default drawable is set in every mode, even when the mark is hidden.
        if (moment.isSelected) {
            holder.selectView.setImageResource(R.drawable.home_defend_select);
        } else {
            holder.selectView.setImageResource(R.drawable.home_defend_default);
        }
        return view;
    }

    private void loadImage(String imgPath, ImageView imageView) {
        // An empty path or a null view skips the load and leaves whatever the view already showed.
        if (!TextUtils.isEmpty(imgPath) && imageView != null) {
            ImageLoader.getInstance().displayImage(imgPath, imageView, ImageLoaderHelper.getDefaultOptions());
        }
    }

    /**
     * 设置当前模式，浏览模式还是管理模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        // The new mode takes effect as each row is next bound by getView.
        this.mode = mode;
    }

    class HomeDefendHolder {
        TextView timeView;
        TextView dateView;
        ImageView photoView;
        ImageView videoView;
        ImageView selectView;
    }
}

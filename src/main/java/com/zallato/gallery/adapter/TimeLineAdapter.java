/*
 * Binds a list of timeline moments into list rows: author avatar, name, relative time, device
 * label, a video tile or a photo grid of one to nine images, an audio badge, a strip of voter
 * avatars, inline reviews and a description. Each row's child views are looked up once and cached
 * in a ViewHolder stored as the row's tag, then rebound on every getView. Clicks go through a few
 * shared listener objects, which read the moment, Media or Review from the clicked view's tag and
 * forward to the TimeLineListener set by the host. getView writes the row index into
 * moment.position and each media's momentPosition, and the photo click handler uses that index to
 * fetch the moment again through getItem.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.makeramen.RoundedImageView;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.ImgShowActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.Review;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.view.CollapsibleTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Adapter over the caller's moment list; all row content is rebuilt from the NetPushMoment at that
 * position on each getView, so a recycled row shows nothing left over from its previous position.
 */
public class TimeLineAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's own list reference, not a copy, so the initial
     * empty list is never used once an instance exists.
     */
    private List<NetPushMoment> moments = new ArrayList<>();
    private TimeLineListener listener;
    /**
     * Dimension in pixels rounded to the nearest int by adding 0.5 before truncating, e.g. 15.6
     * becomes 16.1 and then 16.
     */
    private final int padding = (int)(GalleryApplication.getInstance2().getResources().getDimension(R.dimen.time_line_padding) + 0.5f);
    /**
     * Width of one square voter cell: the screen width minus padding on both sides, split into
     * seven. With a width of 1080 and padding 16, (1080 - 32) / 7 = 149 after integer division.
     */
    private final int avatarSize = (GalleryApplication.screenWidth - padding*2)/7;
    /**
     * Photo list for the image viewer; the same instance is cleared and refilled on each photo
     * click and then handed to the application through setMediaList.
     */
    private LinkedList<MediaInfo> mediaInfos = new LinkedList<MediaInfo>();
    /**
     * Entry of mediaInfos for the photo that was clicked; it is not reset between clicks, so it
     * only changes when a matching photo is found.
     */
    private MediaInfo currentMediaInfo;
    /**
     * Keeps the given list as is; getCount and getView read it directly, so it must not be null.
     */
    public TimeLineAdapter(List<NetPushMoment> mks) {
        this.moments = mks;
    }

    @Override
    public int getCount() {
        return moments.size();
    }

    @Override
    public Object getItem(int position) {
        return moments.get(position);
    }

    /**
     * Returns the position itself, so an id follows the row index rather than the moment.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled row's cached holder when there is one, then rebinds every section from
     * the moment, setting visibility both ways so a recycled row never keeps a section it no
     * longer needs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Click listeners are attached only when a row is first inflated, which works because they
        // are shared objects that dispatch by view id and read their data from tags refreshed on
        // each bind.
        if (convertView == null){
            convertView = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_pic_flow, parent, false);
            holder = new ViewHolder();
            holder.iconsGrid = (LinearLayout)convertView.findViewById(R.id.iconsGrid);
            holder.profileHead = (RoundedImageView) convertView.findViewById(R.id.profile_head);
            holder.voteView = convertView.findViewById(R.id.vote);
            // The vote and review icons are searched inside their own container views, not in the
            // whole row.
            holder.voteIcon = (ImageView)holder.voteView.findViewById(R.id.vote_img);
            holder.reviewView = convertView.findViewById(R.id.review);
            holder.reviewIcon = (ImageView) holder.reviewView.findViewById(R.id.review_img);
            holder.uploader = (TextView) convertView.findViewById(R.id.uploader);
            holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
            holder.audioLayout = convertView.findViewById(R.id.audio_layout);
            holder.group = (TextView) convertView.findViewById(R.id.group);
            holder.belongDevice = (ImageView) convertView.findViewById(R.id.belong_device);
            holder.desc = (CollapsibleTextView)convertView.findViewById(R.id.desc);
            holder.voteGrid = (FlowLayout) convertView.findViewById(R.id.vote_grid);
            holder.voteGrid.setOrientation(FlowLayout.HORIZONTAL);
            holder.voteReviewsSeparator = convertView.findViewById(R.id.vote_reviews_separate);
            holder.reviewLayout = convertView.findViewById(R.id.review_layout);
            holder.voteView.setOnClickListener(onActionClick);
            holder.reviewView.setOnClickListener(onActionClick);
            holder.group.setOnClickListener(onActionClick);
            holder.belongDevice.setOnClickListener(onActionClick);
            holder.commentList = (FlowLayout) convertView.findViewById(R.id.lv_comment);
            // Reviews stack one per line, while voter avatars flow horizontally and wrap.
            holder.commentList.setOrientation(FlowLayout.VERTICAL);
            holder.moreCommentText = (TextView) convertView.findViewById(R.id.tv_more_comment);
            holder.moreCommentText.setOnClickListener(onActionClick);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        NetPushMoment moment = moments.get(position);

        String avatarUrl = moment.author.getAvatar();
        // With no avatar URL, any pending load on the reused image view is cancelled before the
        // placeholder is set, so an earlier row's avatar cannot land on this row once it finishes
        // loading.
        if (TextUtils.isEmpty(avatarUrl)){
            ImageLoader.getInstance().cancelDisplayTask(holder.profileHead);
            holder.profileHead.setImageResource(R.drawable.ic_head);
        }else{
            ImageLoader.getInstance().displayImage(avatarUrl, holder.profileHead);
        }
        String uploaderName = moment.author.getDisplay_name();

        holder.uploader.setText(uploaderName);
        holder.createTime.setText(DateUtils.formatRelativeTime(GalleryApplication.getAppContext(), moment.created));

        // Device label: with several devices it shows their count (three devices give "3") and the
        // extra device icon; with exactly one it shows that device's name and hides the icon; with
        // none both are hidden.
        if (moment.getDevices().size()!=0){
            if (moment.getDevices().size()>1) {
                holder.group.setText(moment.getDevices().size()+ "");
                holder.belongDevice.setVisibility(View.VISIBLE);
            }else {
                // Runs once, since this branch is only taken when there is a single device.
                for (Author device: moment.getDevices()) {
                    holder.group.setText(device.getDisplay_name());
                }
                holder.belongDevice.setVisibility(View.GONE);
            }
            holder.group.setVisibility(View.VISIBLE);
        }else{
            holder.group.setVisibility(View.GONE);
            holder.belongDevice.setVisibility(View.GONE);
        }
        // Stored on the moment so listeners that receive the moment through a view tag also know
        // its row.
        moment.position=position;
        holder.reviewView.setTag(moment);
        holder.voteView.setTag(moment);
        holder.voteIcon.setImageResource(moment.isVote?R.drawable.ic_do_vote:R.drawable.ic_do_vote_white);
        holder.group.setTag(moment);
        holder.belongDevice.setTag(moment);
        holder.moreCommentText.setTag(moment);
        // Sorts the moment's media: an item with audio counts as audio, else an item with video
        // counts as video, else it is a photo. If several audio or video items exist, the last one
        // of each wins.
        List<Media> photos = new ArrayList<Media>();

        Media video = null;
        Media audio = null;
        for (Media m:moment.getMedia()){
            // Lets onMediaClick find the owning moment from a clicked Media alone.
            m.momentPosition = position;
            if (m.audio != null){
                audio = m;
            }else if (m.video != null){
                video = m;
            }else {
                photos.add(m);
            }
        }
        // A video takes the media area alone; the photos are then not shown at all.
        if (video != null){
            bindVideo(holder.iconsGrid, video);
        }else {
            bindPhotos(holder.iconsGrid, photos);
        }

        //看看这个媒体是否含有音频
        if (audio != null){
            // The Media is the tag so onAudioClick receives it through the clicked view.
            holder.audioLayout.setTag(audio);
            holder.audioLayout.setOnClickListener(onActionClick);
            TextView audioDuration = (TextView)holder.audioLayout.findViewById(R.id.audio_duration);
            audioDuration.setText(AppUtil2.formatDuration(audio.audio.duration));
            holder.audioLayout.setVisibility(View.VISIBLE);
        }else {
            holder.audioLayout.setVisibility(View.GONE);
        }

        //投票
        List<Author> votes = new ArrayList<>();
        // A marker is put first, so the list holds one more entry than there are likes; bindVotes
        // draws index 0 as a count cell. Two likes give a list of three and a count of 2.
        votes.add(Author.getVoterMark());
        for (Author vote: moment.getLike()) {
            votes.add(vote);
        }
        bindVotes(holder, votes);

        //评论
        List<Review> reviews = new ArrayList<>();
        for (Review review: moment.getReviews()) {
            reviews.add(review);
        }
        bindReviews(holder, reviews);
        // The description is stored URL-encoded and is decoded before display; an empty or null
        // one hides the view.
        if (!TextUtils.isEmpty(moment.desc)) {
            holder.desc.setDesc(AppUtil2.urlDecode(moment.desc));
            holder.desc.setVisibility(View.VISIBLE);
        } else {
            holder.desc.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Routes clicks by view id; group and belong_device both go to onDeviceClick. Analytics events
     * are sent only when a listener is present, together with the callback.
     */
    private View.OnClickListener onActionClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.vote:
                    if (listener != null) {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05001");
                        listener.onVoteClick(view);
                    }
                    break;
                case R.id.audio_layout:
                    if (listener != null){
                        listener.onAudioClick(view);
                    }
                    break;
                case R.id.group:
                case R.id.belong_device:
                    if (listener != null){
                        listener.onDeviceClick(view);
                    }
                    break;
                case R.id.review:
                    if (listener != null) {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05002");
                        listener.onReviewClick(view);
                    }
                    break;
                case R.id.tv_more_comment:
                    if (listener != null) {
                        MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05014");
                        listener.onMoreCommentClick(view);
                    }
                    break;
            }
        }
    };

    /**
     * Opens the clicked media. A photo opens the image viewer over every photo of its moment; a
     * video is handed to AppUtil.loadImage along with a marker written to AppUtil.videoPath.
     */
    private View.OnClickListener onMediaClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05005");
            Media media = (Media)v.getTag();
            // Depends on momentPosition still matching the adapter's list; if the list changed
            // after the row was bound, the index can point to another moment or past the end.
            NetPushMoment moment = (NetPushMoment) TimeLineAdapter.this.getItem(media.momentPosition);
            if (media.photo != null) {
                AppLogger.logDebug("TimeLineAdapter:", "play photo:" + media.photo.id);
                // Rebuilds the viewer list from all photo media of the moment in their original
                // order; audio and video items are skipped, so the clicked photo's index in this
                // list can differ from its index in getMedia.
                mediaInfos.clear();
                for (Media m:moment.getMedia()) {
                   if (m.photo != null) {
                       mediaInfos.add(new MediaInfo(
                               m, moment.id, moment.created, moment.author, moment.desc, moment.getReviews(),
                               moment.getLike(), 1, "", ""));
                       // Marks the entry for the clicked photo as the one the viewer starts on.
                       if (m.id == media.id){
                            currentMediaInfo = mediaInfos.getLast();
                       }
                   }
                }
                final Intent intent = new Intent();
                intent.setClass(GalleryApplication.getAppContext(), ImgShowActivity_.class);
                Bundle b = new Bundle();
                // The bundle carries mode 0, the starting MediaInfo and a false manager flag; the
                // full list goes through the application object instead of the bundle.
                b.putInt("bundle_key_mode_image_show", 0);
                GalleryApplication.getInstance2().setMediaList(mediaInfos);
                b.putSerializable("bundle_key_media_info", currentMediaInfo);
                b.putBoolean("bundle_key_is_manager", false);
                intent.putExtras(b);
                // Without a listener no activity is started, although the media list has already
                // been handed to the application.
                if (listener != null) {
                    listener.openIntent(intent);
                }
            } else if(media.video != null){
                AppLogger.logDebug("TimeLineAdapter:", "play video:" + media.video.src);
                AppUtil.videoPath = "timeline";
                AppUtil.loadImage(null, media.video.src, 3);
            }
        }
    };

    /**
     * Forwards a tap on an inline review row; the row's tag is its Review.
     */
    private View.OnClickListener onReviewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null){
                listener.onReviewItemClick(view);
            }
        }
    };

    /**
     * Returns true only when a listener handled the press, so with no listener the long press is
     * left unconsumed for the default handling.
     */
    private View.OnLongClickListener onReviewLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onReviewLongClick(view);
                return true;
            }
            return false;
        }
    };

    /**
     * May be called at any time; every handler reads this field when the click happens, and null
     * turns all callbacks off.
     */
    public void setListener(TimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks: the view passed to the vote, review, device and more-comments callbacks
     * carries the NetPushMoment as its tag, the audio one a Media, and the review item and
     * long-press ones a Review.
     */
    public interface TimeLineListener {
        void onVoteClick(View view);
        void onDeviceClick(View view);
        void onAudioClick(View view);
        void onReviewClick(View view);
        void onReviewItemClick(View view);
        void onReviewLongClick(View view);
        void onMoreCommentClick(View view);
        void openIntent(Intent intent);
    }

    /**
     * Replaces the container's content with one video tile whose two overlay images are shown. The
     * first snapshot's origin URL is loaded as the preview; with no snapshot the freshly inflated
     * image view keeps its layout default.
     */
    private void bindVideo(ViewGroup holderLayout, Media video){
        holderLayout.removeAllViews();
        ViewGroup group = (ViewGroup)LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_moment_video,holderLayout,false);
        ImageView videoSnap = (ImageView)group.findViewById(R.id.icon);
        group.findViewById(R.id.img_fore1).setVisibility(View.VISIBLE);
        group.findViewById(R.id.img_fore2).setVisibility(View.VISIBLE);
        if (video.video.getMySnapshot() != null && video.video.getMySnapshot().size() >= 1){
            ImageLoader.getInstance().displayImage(((PhotoMetadata) video.video.getMySnapshot().get(0)).getOrigin(), videoSnap, ImageLoaderHelper.getDefaultOptions());
        }
        group.setTag(video);
        group.setOnClickListener(onMediaClick);
        holderLayout.addView(group);
    }

    /**
     * Replaces the container's content with a grid layout chosen by photo count, one layout per
     * count from 1 to 9. Rows split as 2+2 for four, 2+3 for five, 3+3 for six, 1+3+3 for seven,
     * 2+3+3 for eight and 3x3 for nine. For zero photos or more than nine no case matches, gvm
     * stays null and the container is left empty.
     */
    private void bindPhotos(ViewGroup holderLayout, List<Media> photos) {
        int totalNum = photos.size();
        View gvm = null;
        holderLayout.removeAllViews();
        // Index i holds the view for photos.get(i); entries stay null when no case fills them.
        ImageView[] imgViews = new ImageView[totalNum];
        switch (totalNum) {
            case 1:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_1, holderLayout,false);
                imgViews[0] = (ImageView) gvm.findViewById(R.id.icon1);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                break;
            case 2:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_2, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.icon2);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                break;
            case 3:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_3, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                break;
            case 4:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_4, holderLayout,false);
                // From four photos on, icon ids repeat in each row, so the search starts from the
                // row view.
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                break;
            case 5:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_5, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                imgViews[4] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                loadImage(photos.get(4).photo.getTimelineUrl(), imgViews[4]);
                break;
            case 6:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_6, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon3);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[4] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                imgViews[5] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                loadImage(photos.get(4).photo.getTimelineUrl(), imgViews[4]);
                loadImage(photos.get(5).photo.getTimelineUrl(), imgViews[5]);
                break;
            case 7:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_7, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon3);
                imgViews[4] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon1);
                imgViews[5] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon2);
                imgViews[6] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                loadImage(photos.get(4).photo.getTimelineUrl(), imgViews[4]);
                loadImage(photos.get(5).photo.getTimelineUrl(), imgViews[5]);
                loadImage(photos.get(6).photo.getTimelineUrl(), imgViews[6]);
                break;
            case 8:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_8, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                imgViews[4] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon3);
                imgViews[5] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon1);
                imgViews[6] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon2);
                imgViews[7] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                loadImage(photos.get(4).photo.getTimelineUrl(), imgViews[4]);
                loadImage(photos.get(5).photo.getTimelineUrl(), imgViews[5]);
                loadImage(photos.get(6).photo.getTimelineUrl(), imgViews[6]);
                loadImage(photos.get(7).photo.getTimelineUrl(), imgViews[7]);
                break;
            case 9:
                gvm = (ViewGroup) LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.tl_img_grid_9, holderLayout,false);
                imgViews[0] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon1);
                imgViews[1] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon2);
                imgViews[2] = (ImageView)gvm.findViewById(R.id.row1).findViewById(R.id.icon3);
                imgViews[3] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon1);
                imgViews[4] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon2);
                imgViews[5] = (ImageView)gvm.findViewById(R.id.row2).findViewById(R.id.icon3);
                imgViews[6] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon1);
                imgViews[7] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon2);
                imgViews[8] = (ImageView)gvm.findViewById(R.id.row3).findViewById(R.id.icon3);
                loadImage(photos.get(0).photo.getTimelineUrl(), imgViews[0]);
                loadImage(photos.get(1).photo.getTimelineUrl(), imgViews[1]);
                loadImage(photos.get(2).photo.getTimelineUrl(), imgViews[2]);
                loadImage(photos.get(3).photo.getTimelineUrl(), imgViews[3]);
                loadImage(photos.get(4).photo.getTimelineUrl(), imgViews[4]);
                loadImage(photos.get(5).photo.getTimelineUrl(), imgViews[5]);
                loadImage(photos.get(6).photo.getTimelineUrl(), imgViews[6]);
                loadImage(photos.get(7).photo.getTimelineUrl(), imgViews[7]);
                loadImage(photos.get(8).photo.getTimelineUrl(), imgViews[8]);
                break;
        }
        // Each filled image view is tagged with its Media so onMediaClick knows which photo was
        // tapped; the null check covers counts without a matching layout.
        for (int i = 0; i<imgViews.length; i++) {
            if(imgViews[i]!=null){
                imgViews[i].setTag(photos.get(i));
                imgViews[i].setOnClickListener(onMediaClick);
            }
        }
        // Added only when a layout was chosen, at full width and content height.
        if (gvm != null){
            holderLayout.addView(gvm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Skips loading when the URL is empty or the view is missing; the view then keeps what it
     * showed before, which for the freshly inflated grid views is their layout default.
     */
    private void loadImage(String src, ImageView view){
        if(!TextUtils.isEmpty(src) && view != null){
            ImageLoader.getInstance().displayImage(src, view, ImageLoaderHelper.getDefaultOptions());
        }
    }

    /**
     * Cached child views of one row, created once per inflated row and kept as its tag.
     */
    public final class ViewHolder{
        public LinearLayout iconsGrid;
        public RoundedImageView profileHead;
        public View voteView;
        public ImageView voteIcon;
        public View reviewView;
        public ImageView reviewIcon;
        public CollapsibleTextView desc;
        public TextView uploader;
        public TextView createTime;
        public TextView group;
        public ImageView belongDevice;
        public View audioLayout;
        public View reviewLayout;
        public View voteReviewsSeparator;
        public FlowLayout voteGrid;
        public FlowLayout commentList;
        public TextView moreCommentText;
    }

    /**
     * Rebuilds the voter strip from scratch on each bind. A list of size one or less holds only
     * the marker, meaning no likes, and hides the strip and its separator. Otherwise index 0
     * becomes a cell showing size minus one, and each later entry becomes an avatar cell, every
     * cell square at avatarSize.
     */
    public void bindVotes(ViewHolder holder, List<Author> votes) {
        holder.voteGrid.removeAllViews();
        if (votes.size() <= 1) {
            holder.voteReviewsSeparator.setVisibility(View.GONE);
            holder.voteGrid.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < votes.size(); i++) {
                if (i == 0) {
                    View group = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_voter_mark, holder.voteGrid, false);
                    TextView voterCount = (TextView)group.findViewById(R.id.vote_count);
                    voterCount.setText(String.valueOf(votes.size() - 1));
                    holder.voteGrid.addView(group, new FlowLayout.LayoutParams(avatarSize, avatarSize));
                } else {
                    View group = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_voter, holder.voteGrid, false);
                    ImageView userAvatar = (ImageView)group.findViewById(R.id.icon);
                    loadImage(votes.get(i).getAvatar(), userAvatar);
                    holder.voteGrid.addView(group, new FlowLayout.LayoutParams(avatarSize, avatarSize));
                }
            }
            holder.voteReviewsSeparator.setVisibility(View.VISIBLE);
            holder.voteGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the review section with a total-count label when there is at least one review, then
     * rebuilds the inline list. The later size check calls size() without a null check, so a null
     * list only gets through the first test; getView never passes null.
     */
    public void bindReviews(ViewHolder holder, List<Review> reviews) {
        if (reviews != null && reviews.size() > 0){
            holder.reviewLayout.setVisibility(View.VISIBLE);
            holder.moreCommentText.setText(GalleryApplication.getAppContext().getString(
                    R.string.check_total_review_counts, reviews.size()));
        }else {
            holder.reviewLayout.setVisibility(View.GONE);
        }
        holder.commentList.removeAllViews();

        if (reviews.size() == 0){
            holder.commentList.setVisibility(View.GONE);
        } else {
            // Each review row gets its click and long-click handlers and its Review as tag,
            // followed by a one-pixel divider, including after the last review.
            for(Review review:reviews){
                //bind reviews
                View group = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.list_item_tl_review, holder.commentList, false);
                bindReview(group, review);
                group.setOnClickListener(onReviewClick);
                group.setOnLongClickListener(onReviewLongClick);
                group.setTag(review);
                holder.commentList.addView(group, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
                View divider = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.view_divider, holder.commentList, false);
                holder.commentList.addView(divider, new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, 1));
            }
            holder.commentList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills one freshly inflated review row: avatar or default head, relative time, author name,
     * an audio duration block only when the review has audio, and the URL-decoded body only when
     * it is not empty.
     */
    private void bindReview(View group, Review review) {
        TextView uploader = (TextView) group.findViewById(R.id.tv_username);
        View audioLayout = group.findViewById(R.id.ll_commentanddate);
        TextView duration = (TextView) group.findViewById(R.id.audio_comment);
        TextView reviewTime = (TextView) group.findViewById(R.id.created);
        ImageView userAvatar = (ImageView)group.findViewById(R.id.icon);
        ImageView videoPlay = (ImageView) group.findViewById(R.id.video_record);
        TextView reviewBody = (TextView) group.findViewById(R.id.tv_comment_in_time_line);
        Author user = review.user;
        String avatarUrl = user.getAvatar();
        if (TextUtils.isEmpty(avatarUrl)){
            userAvatar.setImageResource(R.drawable.ic_head);
        }else{
            ImageLoader.getInstance().displayImage(avatarUrl, userAvatar);
        }
        reviewTime.setText(DateUtils.formatRelativeTime(GalleryApplication.getAppContext(), review.created));
        uploader.setText(user.getDisplay_name());
        if (review.audio != null){
            audioLayout.setVisibility(View.VISIBLE);
            // The audio object itself is the tag here, not the Review that is the tag of the whole
            // row.
            audioLayout.setTag(review.audio);
            duration.setText(AppUtil2.formatDuration(review.audio.duration));
        } else {
            audioLayout.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(review.body)){
            reviewBody.setVisibility(View.GONE);
        }else {
            reviewBody.setText(AppUtil2.urlDecode(review.body));
            reviewBody.setVisibility(View.VISIBLE);
        }
    }

}

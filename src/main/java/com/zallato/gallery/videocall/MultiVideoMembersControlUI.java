/*
 * Shows the members of the current multi-user call as a horizontal row of avatars, marking the
 * selected member and anyone speaking. The member list always comes from the shared
 * VideoCallManager. While attached to a window, the view listens for member-change and
 * member-video-change broadcasts, then refills the adapter and resizes the list from getMembers. A
 * tap runs selectMember, which records the selected identifier and whether camera (1) or screen
 * (2) video is shown, and reports the choice to an OnMemberClickListener. The adapter reads the
 * same selection fields to draw the cover ring and choose each row's accessibility text.
 */
package com.zallato.gallery.videocall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.zallato.gallery.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of the members in a multi-user video call.
 */
public class MultiVideoMembersControlUI extends LinearLayout {

    private static final String TAG = "VideoCall:MultiVideoMembersControlUI";

    /**
     * Cached child views of one row plus state rebuilt on every bind; videoType only chooses the
     * content description.
     */
    private class ViewHolder {
        private ImageView faceView = null;
        private ImageView coverView = null;
        private ImageView speakingView = null;
        private TextView nameView = null;
        private int videoType = 0;
        private boolean speaking = false;
        private boolean selected = false;
    }

    private class MembersAdapter extends BaseAdapter {

        /**
         * Replaced by reference with the manager's list in refreshMembers; it stays empty until
         * then.
         */
        private List<MemberInfo> items = new ArrayList<MemberInfo>();

        public MembersAdapter() {
            super();
        }

        public void setItems(List<MemberInfo> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are recycled through the holder stored as the tag; a newly inflated row gets a
         * fixed itemWidth width, centred.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(GalleryApplication.getAppContext()).inflate(R.layout.qav_gaudio_item, null, false);
                holder = new ViewHolder();

                ImageView faceView = (ImageView) view.findViewById(R.id.qav_gaudio_face);
                TextView nameView = (TextView) view.findViewById(R.id.qav_gaudio_name);

                holder.faceView = faceView;
                holder.nameView = nameView;
                holder.coverView = (ImageView) view.findViewById(R.id.qav_gaudio_face_cover);
                holder.speakingView = (ImageView) view.findViewById(R.id.qav_gaudio_speaking_icon);

                LayoutParams params = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                view.setLayoutParams(params);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MemberInfo item = (MemberInfo) getItem(i);

            // With no selection yet (selectedIdentifier null), no row is selected.
            holder.selected = item.identifier.equals(selectedIdentifier);
            holder.speaking = item.isSpeaking;
            // Reset on each bind because holders are reused. Speaking sets 7, and a selected
            // member's video type then overrides it.
            holder.videoType = 0;

            if (TextUtils.isEmpty(item.name)) {
                holder.nameView.setText(R.string.friend);
            } else {
                holder.nameView.setText(item.name);
            }

            if (TextUtils.isEmpty(item.faceUrl)) {
                // Cancelling stops a pending load for the recycled view from drawing an older face
                // over the default head.
                ImageLoader.getInstance().cancelDisplayTask(holder.faceView);
                holder.faceView.setImageResource(R.drawable.ic_head);
            } else {
                ImageLoader.getInstance().displayImage(item.faceUrl, holder.faceView);
            }

            if (holder.speaking) {
                holder.speakingView.setVisibility(View.VISIBLE);
                holder.videoType = 7;
            } else {
                holder.speakingView.setVisibility(View.GONE);
            }

            if (holder.selected) {
                holder.coverView.setVisibility(View.VISIBLE);
                holder.coverView.setImageResource(R.drawable.bg_round_normal);
                // With both sources the type follows selectedType; with one source it follows that
                // source, and media video alone gives 6. Example: selectedType 2 with both sources
                // gives 5, the play-screen text.
                if (item.hasScreenVideo && item.hasCameraVideo) {
                    // 1 = camera video selected, 2 = screen video selected
                    if (MultiVideoMembersControlUI.this.selectedType == 1) {
                        holder.videoType = 4;
                    } else if (MultiVideoMembersControlUI.this.selectedType == 2) {
                        holder.videoType = 5;
                    }
                } else if (item.hasScreenVideo) {
                    holder.videoType = 5;
                } else if (item.hasCameraVideo) {
                    holder.videoType = 4;
                } else if (item.hasMediaVideo) {
                    holder.videoType = 6;
                }
            } else {
                holder.coverView.setVisibility(View.GONE);
            }

            // Types 0 and 6 fall through to the default case and clear the description.
            switch (holder.videoType) {
                case 7:
                    view.setContentDescription(resources.getString(R.string.gvideo_speaking_acc_txt));
                    break;
                case 1:
                    view.setContentDescription(resources.getString(R.string.gvideo_request_video_acc_txt));
                    break;
                case 2:
                    view.setContentDescription(resources.getString(R.string.gvideo_request_screen_acc_txt));
                    break;
                case 4:
                    view.setContentDescription(resources.getString(R.string.gvideo_play_video_acc_txt));
                    break;
                case 5:
                    view.setContentDescription(resources.getString(R.string.gvideo_play_screen_acc_txt));
                    break;
                default:
                    view.setContentDescription(null);
                    break;
            }
            return view;
        }
    }

    /**
     * Keeps receiver registration and unregistration paired across repeated attach and detach
     * calls.
     */
    boolean attached = false;
    private Resources resources = null;
    /**
     * Pixel width of one row; refreshMembers makes the list the member count times this.
     */
    private int itemWidth;
    private HorizontalListView memberList;
    private String selectedIdentifier = null;
    /**
     * 1 means camera video, 2 means screen video, and 0 means nothing has been chosen yet.
     */
    private int selectedType = 0;
    private OnMemberClickListener memberClickListener = null;
    private VideoCallManager roomManager = null;
    private BroadcastReceiver memberReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.zallato.gallery.ACTION_MEMBER_CHANGE")) {
                // The contents are re-read from the manager; the intent's extras are not used.
                onMembersChanged(roomManager.getMembers());
            } else if (action.equals("com.zallato.gallery.ACTION_MEMBER_VIDEO_CHANGE")) {

                String identifier = intent.getStringExtra("identifier");
                // Switches the selection to the named member unless that member is already
                // selected, preferring screen over camera. If the member has neither, selectedType
                // keeps its earlier value.
                if (!TextUtils.isEmpty(identifier) && !identifier.equals(selectedIdentifier)) {
                    setSelectedIdentifier(identifier);
                    for (MemberInfo info : roomManager.getMembers()) {
                        if (identifier.equals(info.identifier)) {
                            if (info.hasScreenVideo) {
                                selectedType = 2;
                            } else if (info.hasCameraVideo) {
                                selectedType = 1;
                            }
                        }
                    }
                    refreshMembers();
                }
            }
        }
    };
    /**
     * position indexes roomManager.getMembers, the same list the adapter shows. type carries the
     * selected source when a request is needed or the member has any video, and 0 otherwise.
     * Members without camera video get a click animation, and the row is redrawn afterwards.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MemberInfo info = roomManager.getMembers().get(position);
            boolean needRequest = selectMember(info, position);
            AppLogger.logDebug(TAG, "onItemClick position=" + position + ":info:" + info + ":needRequest:" + needRequest);
            int type = 0;
            if (needRequest || info.hasScreenVideo || info.hasCameraVideo) {
                type = selectedType;
            }
            if (memberClickListener != null) {
                memberClickListener.onMemberClick(info.identifier, type, needRequest);
            }
            if (!info.hasCameraVideo) {
                view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.qav_member_click_animition));
            }
            ((MembersAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    };

    /**
     * Builds the HorizontalListView in code and adds it as the only child. The manager is fetched
     * here so that getMembers works once the view is attached.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public MultiVideoMembersControlUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();

        itemWidth = resources.getDimensionPixelSize(R.dimen.qav_gaudio_grid_item_width);

        memberList = new HorizontalListView(context, null);

        memberList.setOnItemClickListener(itemClickListener);
        memberList.setAdapter(new MembersAdapter());

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(memberList, params);

        roomManager = GalleryApplication.getCallManager();
    }

    public void setSelectedIdentifier(String identifier) {
        this.selectedIdentifier = identifier;
    }

    /**
     * Example: 3 members and an itemWidth of 100 px give a 300 px list, centred. The cast holds
     * because the list was added with LinearLayout parameters.
     */
    private void refreshMembers() {
        MembersAdapter adapter = (MembersAdapter) memberList.getAdapter();
        adapter.setItems(roomManager.getMembers());
        adapter.notifyDataSetChanged();
        LayoutParams layoutParams = (LayoutParams) memberList.getLayoutParams();
        layoutParams.width = roomManager.getMembers().size() * itemWidth;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        memberList.setLayoutParams(layoutParams);
    }

    /**
     * The argument is only null-checked; the rows are rebuilt from the manager's current list.
     */
    public void onMembersChanged(ArrayList<MemberInfo> members) {
        Log.d(TAG, "WL_DEBUG notifyDataSetChanged");
        if (members != null) {
            refreshMembers();
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener clickListener) {
        Log.d(TAG, "setOnMemberClickListener");
        // A null listener is logged and ignored, so any earlier listener stays in place.
        if (clickListener == null) {
            Log.e(TAG, "setOnMemberClickListener-->listener is null");
        } else {
            this.memberClickListener = clickListener;
        }
    }

    /**
     * Returns true when the shown source changes and remote video must be requested. Tapping the
     * selected member toggles between 1 and 2 only when it has both sources; otherwise it returns
     * false with nothing changed. Tapping another member selects it, preferring screen over
     * camera; a member with neither returns false and is not selected. Example: A is selected with
     * type 1 and has both sources, so tapping A gives type 2 and true.
     */
    private boolean selectMember(MemberInfo item, int position) {
        if (item == null) {
            Log.e(TAG, "setSelectedItem-->Item is null");
            return false;
        }

        boolean requestRemoteVideo = false;
        if (item.identifier.equals(selectedIdentifier)) {
            // same member clicked again: toggle between camera (1) and screen (2) video
            if (item.hasCameraVideo && item.hasScreenVideo) {
                if (selectedType == 1) {
                    selectedType = 2;
                } else if (selectedType == 2) {
                    selectedType = 1;
                } else {
                    Log.e(TAG, "WRONG TYPE OF VIDEOSRC");
                    return false;
                }
                requestRemoteVideo = true;
            } else {
                return false;
            }
        } else {
            if (item.hasScreenVideo) {
                selectedType = 2;
            } else if (item.hasCameraVideo) {
                selectedType = 1;
            } else {
                return false;
            }

            requestRemoteVideo = true;
            selectedIdentifier = item.identifier;
        }

        return requestRemoteVideo;
    }

    /**
     * Registers on the view's context and refreshes at once, so the row is current from the moment
     * of attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!attached) {
            attached = true;

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zallato.gallery.ACTION_MEMBER_CHANGE");
            filter.addAction("com.zallato.gallery.ACTION_MEMBER_VIDEO_CHANGE");
            getContext().registerReceiver(memberReceiver, filter);
            onMembersChanged(roomManager.getMembers());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attached) {
            getContext().unregisterReceiver(memberReceiver);
            attached = false;
        }
    }

    /**
     * type is 1 for camera, 2 for screen, or 0; needRequest is selectMember's result.
     */
    public interface OnMemberClickListener {
        void onMemberClick(String identifier, int type, boolean needRequest);
    }
}

/*
 * Shows a device's moments, or the current user's own images, as a four-column grid of media
 * thumbnails fetched 12 per page. One shared GetMomentRequest is rebuilt for each page and sent
 * through service. Results come back as event-bus callbacks, which are matched against that
 * request's cache key. onEvent(MomentEvent) fills mediaList, advances pageIndex and clears
 * loading, so a later scroll to the bottom can fetch the next page. In mode 1 a tap opens a photo
 * or plays video or audio. In mode 2 a tap toggles the item into selectedIds, and the bottom bar
 * confirms a batch DelMediaRequest.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.MomentAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.DelMediaRequest;
import com.zallato.gallery.network.request.GetDeviceManagerRequest;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.Vector;

public class DeviceMomentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeviceMomentActivity.class.getSimpleName() + ":";

    /**
     * These view fields are filled by DeviceMomentActivity_.onViewChanged just before it calls
     * setUpViews.
     */
    TextView emptyView;
    MyActionbar actionbar;

    GridView gridView;

    View bottomLayout;

    /**
     * The item tapped most recently; it is passed to the photo viewer in mode 1.
     */
    private MediaInfo selectedMediaInfo;
    /**
     * The adapter wraps this same list, so changes appear only after notifyDataSetChanged or
     * refreshItem. It is also handed to GalleryApplication so the photo viewer can page through
     * it.
     */
    private LinkedList<MediaInfo> mediaList;
    private MomentAdapter adapter;

    /**
     * The next page to request. Page 1 replaces the list and resets the paging anchor. It advances
     * when a response carries a next link, or on a matching MessageEvent.
     */
    private int pageIndex = 1;
    /**
     * Set from moment.next; the scroll listener only loads more while this is true.
     */
    private boolean hasMore = false;
    /**
     * Holds media ids as strings. Vector.toString gives "[12, 34]", which the confirm handler
     * trims to "12, 34".
     */
    private Vector<String> selectedIds = new Vector<>();

    /**
     * Built once and then mutated for every page; its cache key decides which response events
     * belong to this screen.
     */
    private GetMomentRequest momentRequest;
    private Author author;
    private Author adminAuthor;
    /**
     * A single listener is reused; only its mReqKey changes with each query.
     */
    private GetMomentRequestListener momentListener;

    /**
     * Four cells plus three gaps fill the screen width; for example (1080 - 8 * 3) / 4 = 264.
     */
    private int iconSize = (GalleryApplication.screenWidth - gridIconSpacing * 3) / 4;
    /**
     * Relative time of the newest item, set only when a first page arrives.
     */
    private String lateTime;
    /**
     * Held per instance, so each opened screen keeps its own value. Later pages send it as
     * firstMomentCreated, anchoring paging to the newest moment seen on page 1.
     */
    private long lastFirstMomentCreated;
    /**
     * Stops overlapping queries. It is cleared by MomentEvent, MessageEvent, StatusTargetEvent and
     * TextValueEvent.
     */
    private boolean loading = false;
    /**
     * 1 means browsing (taps open media); 2 means selecting (taps toggle selection and the bottom
     * bar shows).
     */
    private int mode;

    /**
     * When true, mode is forced to 1, request type 3 is used and the image-manager actionbar is
     * shown.
     */
    private boolean usedForMyImgMgr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the adapter below, which keeps this list.
        mediaList = new LinkedList<>();

        AppLogger.logDebug(TAG, "mIconSize:" + iconSize + ":CONTENT_PADDING:" + contentPadding + ":GRID_ICON_SPACING:" + gridIconSpacing);

        // Only whether this extra is empty matters; its value is not used otherwise.
        String userName = getIntent().getStringExtra("bundle_value_used_for_my_img_mgr");
        if (!TextUtils.isEmpty(userName)) usedForMyImgMgr = true;
        AppLogger.logDebug(TAG, "isUsedForMyImgMgr : " + usedForMyImgMgr);

        if (usedForMyImgMgr) {
            mode = 1;
        } else {
            // Defaults to mode 1 when the extra is absent.
            mode = getIntent().getIntExtra("bundle_key_mode_moment", 1);
        }

        // buildMomentRequest and setUpViews read this author's username and display name, so the
        // extra must be present.
        author = (Author) getIntent().getSerializableExtra("bundle_key_group");


        adapter = new MomentAdapter(context, iconSize, mediaList);
    }

    /**
     * A call made while a query is in flight is dropped, not queued. When momentPlus is true on
     * page 1, the refresh runs without the loading dialog; every other case shows it.
     */
    private void queryMoments(boolean momentPlus) {
        AppLogger.logDebug(TAG, "query :" + pageIndex + ":isRefresh:" + momentPlus);
        if (!loading) {
            loading = true;
            if (momentPlus && pageIndex == 1) {
            } else {
                loadingDialog.show();
            }
            // A fresh first page drops any selection, because the items it referred to are
            // replaced.
            if (pageIndex == 1) selectedIds.clear();

            momentRequest = buildMomentRequest(pageIndex);
            // The listener is keyed with the same cache key that onEvent(MomentEvent) later
            // compares against.
            service.fetchMoment(momentRequest, getMomentListener(momentRequest.getCacheKey()), momentPlus);
        }

    }

    private GetMomentRequestListener getMomentListener(String mReqKey) {
        if (momentListener == null) {
            momentListener = new GetMomentRequestListener();
        }
        momentListener.mReqKey = mReqKey;
        return momentListener;
    }

    /**
     * The first call fixes the request form: type 3 with both the author's and the current user's
     * names, or type 2 with the author's name, each with a page size of 12. Page 1 sends 0 as
     * firstMomentCreated. Later pages send the value recorded from page 1; for example, if page
     * 1's first moment had created = T, page 2 sends T.
     */
    private GetMomentRequest buildMomentRequest(int i) {
        if (momentRequest == null) {
            momentRequest = usedForMyImgMgr ? new GetMomentRequest(3, author.getUsername(), GalleryApplication.getUsername(), i, 12) : new GetMomentRequest(2, author.getUsername(), i, 12);
        }
        momentRequest.setPageIndex(i);
        momentRequest.setFirstMomentCreated(i == 1 ? 0L : lastFirstMomentCreated);
        return momentRequest;
    }

    /**
     * Runs once the views are bound. It configures the actionbar and bottom bar, installs the grid
     * listeners, and then starts the first query.
     */
    void setUpViews() {
        AppLogger.logDebug(TAG, "mMode:" + mode);

        selectedIds.clear();

        if (usedForMyImgMgr) {
            // Actionbar modes 29 and 14 come back as the codes that onEvent(CountEvent) and
            // onEvent(CodeEvent) switch on.
            actionbar.setMode(29, getString(R.string.my_img_mgr_actionbar_title));
        } else {
            actionbar.setMode(14, author.getDisplay_name());
        }

        bottomLayout.setOnClickListener(this);
        switch (mode) {
            case 1:
                bottomLayout.setVisibility(View.GONE);
                break;
            case 2:
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }

        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads more only after scrolling stops with the last cell visible. For
                    // example, with 24 items, a last visible position of 23 triggers the next
                    // page.
                    if (hasMore && gridView.getLastVisiblePosition() == adapter.getCount() - 1) {
                        queryMoments(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedMediaInfo = mediaList.get(position);
                Media media = selectedMediaInfo.media;
                switch (mode) {
                    case 1:
                        // Photo is checked before video, and video before audio; only the first
                        // one present is acted on.
                        if (media.photo != null) {
                            GalleryApplication.getInstance2().setMediaList(mediaList);
                            AppLogger.logDebug(TAG, "play photo:" + media.photo.id);
                            Intent intent = new Intent();
                            intent.setClass(context, ImgShowActivity_.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundle_key_mode_image_show", 0);
                            bundle.putSerializable("bundle_key_media_info", selectedMediaInfo);
                            // True only after onEvent(DeviceEvent) has found the current user
                            // among the device's admins.
                            bundle.putBoolean("bundle_key_is_manager", adminAuthor != null && adminAuthor.getUsername().equals(GalleryApplication.getUsername()));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (media.video != null) {
                            AppLogger.logDebug(TAG, "play video:" + media.video.src);
                            // This tag is what onEvent(InfoEvent) checks, so only downloads
                            // started here are handled by this screen.
                            AppUtil.videoPath = "devicemomentactivity";
                            AppUtil.loadImage(null, media.video.src, 3);
                        } else if (media.audio != null) {
                            AppLogger.logDebug(TAG, "play audio:" + media.audio.src);
                            AudioPlayer.getInstance().play(media.audio.src, listener);
                        }
                        break;
                    case 2:
                        selectedMediaInfo.selected = !selectedMediaInfo.selected;
                        // Ids are kept as strings, so remove works by String equality on the same
                        // formatted id.
                        if (selectedMediaInfo.selected) selectedIds.add(selectedMediaInfo.media.id + "");
                        else selectedIds.remove(selectedMediaInfo.media.id + "");
                        // Rebinds only the tapped cell instead of the whole grid.
                        refreshItem(position);
                        AppLogger.logDebug(TAG, "has selected:" + selectedIds.toString());
                        break;
                }
            }
        });

        emptyView.setVisibility(View.GONE);
        // The first query passes momentPlus false, so the loading dialog shows.
        queryMoments(false);

        if (usedForMyImgMgr) {
            actionbar.getRightImage().setImageResource(R.drawable.ic_editor_press);
            // The editor icon stays inactive until refreshGrid re-enables it after results arrive.
            actionbar.getRightImage().setClickable(false);
        }

        if (!usedForMyImgMgr) {
            GalleryApplication.getInstance2().getSpiceManager().execute(new GetDeviceManagerRequest(author.getUsername()), null);
        }
    }

    /**
     * Converts the adapter position to a child index among the visible cells; for example,
     * position 10 with first visible 8 gives child 2. For an off-screen position getChildAt
     * returns null.
     */
    void refreshItem(int position) {
        int temp = gridView.getFirstVisiblePosition();
        View mGroupHeadView = gridView.getChildAt(position - temp);
        adapter.getView(position, mGroupHeadView, gridView);
    }

    void onEvent(Events.NameEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucUpdateDeviceNicknameEvent:" + event);

        // Keeps the stored author in step, so DeviceMgrActivity later receives the new name; the
        // title shows the URL-decoded form.
        if (author != null) author.setDisplay_name(event.name);
        actionbar.getTitle().setText(AppUtil2.urlDecode(event.name));
    }

    public void onEvent(Events.DeviceEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucUpdateDeviceNicknameEvent:" + event.getDevice());
        // Stops at the first admin whose username matches the current user. That admin becomes
        // adminAuthor and right_img2 takes over mode toggling through onClick.
        Author[] admins = event.getDevice().admin;
        for (Author admin : admins) {
            if (GalleryApplication.getUsername().equals(admin.getUsername())) {
                adminAuthor = admin;
                actionbar.getRightImage2().setVisibility(View.VISIBLE);
                actionbar.getRightImage().setVisibility(View.GONE);
                actionbar.getRightImage2().setOnClickListener(this);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
        // Codes 29 and 14 match the actionbar modes set in setUpViews; both close the screen.
        switch (event.getCount()) {
            case 29:
            case 14:
                finish();
                break;
        }
    }

    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightButtonEvent:" + event);
        switch (event.getCode()) {
            case 14:
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_key_author", author);
                // Device type 1 is added only when the author's user_model is present and its
                // device check returns false.
                if (author != null && author.user_model != null && !author.user_model.isZallaToDevice())
                    bundle.putInt("bundle_key_device_type", 1);
                AppUtil2.startActivity(this, DeviceMgrActivity_.class, bundle);
                break;
            case 29:
                // Leaving mode 2 first clears every selection, so no stale ticks remain in mode 1.
                switch (mode) {
                    case 2:
                        selectedIds.clear();
                        for (MediaInfo mediaInfo : mediaList)
                            mediaInfo.selected = false;
                        refreshGrid();
                        break;
                }

                mode = (mode == 1) ? 2 : 1;
                adapter.setMode(mode);
                switch (mode) {
                    case 1:
                        bottomLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        bottomLayout.setVisibility(View.VISIBLE);
                        break;
                }

                break;
        }
    }

    public void onEvent(Events.SearchEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:SucApplyMemberToGroupEvent:" + event);
        showToast(getString(R.string.contact_add_apply));
    }

    public void onEvent(Events.ConfirmEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:SucDelMemberForGroupEvent:" + event);
        showToast(getString(R.string.group_delete));
    }

    public void onEvent(Events.StatusEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:SucGrantManagerForGroupEvent:" + event.getStatus());
        // Status 101 and 109 choose a toast; any other status only dismisses the dialog.
        switch (event.getStatus()) {
            case 101:
                showToast(getString(R.string.group_grant_manager));
                break;
            case 109:
                showToast(getString(R.string.group_delete));
                break;
        }
    }

    public void onEvent(Events.ClickEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucDelMomentEvent:" + event);
        // Restarts from page 1 as a silent refresh. If a query is already loading, queryMoments
        // ignores this call.
        pageIndex = 1;
        queryMoments(true);
    }

    public void onEvent(Events.SizeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucDelContactEvent:" + event);
        // Only size 2 closes the screen; other sizes are ignored.
        switch (event.size) {
            case 2:
                finish();
                break;
        }
    }

    public void onEvent(Events.DeleteEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucDelMediaEvent:" + event);
        pageIndex = 1;
        queryMoments(true);
    }

    public void onEvent(Events.MomentEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucGetMomentEvent:" + event.getTag());
        // Responses for any other request key are ignored, and the dialog stays up for them.
        if (!momentRequest.getCacheKey().equals(event.getTag())) return;
        loadingDialog.dismiss();

        NetMoment moment = event.getMoment();
        if (moment != null) {
            // A null previous link means a first page, so the list is replaced rather than
            // appended to.
            if (moment.previous == null) {
                mediaList.clear();
            }
            // Counts how many times the first-page anchor has been recorded, so only the first
            // moment of page 1 sets it.
            int oneTree = 0;
            for (NetPushMoment pushMoment : moment.getResults()) {
                // remember the creation time of the first moment on the first page
                if (oneTree == 0 && moment.mPageIndex == 1) {
                    oneTree++;
                    lastFirstMomentCreated = pushMoment.created;
                    AppLogger.logDebug(TAG, "sListFirstMomentCreated:" + lastFirstMomentCreated);
                }
                for (Media media : pushMoment.getMedia()) {
                    // Audio media never enter the grid; every other media item becomes one
                    // MediaInfo that carries its moment's fields.
                    if (media.audio != null) continue;
                    mediaList.add(new MediaInfo(media, pushMoment.id, pushMoment.created, pushMoment.author, pushMoment.desc, pushMoment.getReviews(), pushMoment.getLike(), moment.count, moment.next, moment.previous));
                }
            }

            if (moment.previous == null && mediaList.size() > 0) {
                lateTime = DateUtils.formatRelativeTime(context, mediaList.get(0).created);
                AppLogger.logDebug(TAG, "lateTime: " + lateTime);
            }

            // For example, page 1 with a next link sets pageIndex to 2 and enables scroll loading;
            // a null next link stops it.
            if (moment.next != null) {
                pageIndex++;
                hasMore = true;
            } else {
                hasMore = false;
            }

            AppLogger.logDebug(TAG, "mMediaList.size():" + mediaList.size() + ":mRequestMoment.isRefresh():" + momentRequest.isRefresh());
            refreshGrid();
        }

        // Cleared even when the response has no moment, so later queries are not blocked.
        loading = false;

        // When the answered request reports isRefresh() false, page 1 is requested again with
        // momentPlus true.
        if (!momentRequest.isRefresh()) {
            pageIndex = 1;
            queryMoments(true);
        }
    }

    /**
     * A matching event advances pageIndex without touching the list; for example, on page 1 the
     * next scroll requests page 2.
     */
    public void onEvent(Events.MessageEvent event) {
        AppLogger.logDebug(TAG, "onEvent:CacheDataEqualNetDataEvent:" + event.getTag());
        if (!momentRequest.getCacheKey().equals(event.getTag())) return;
        pageIndex++;
        loadingDialog.dismiss();
        loading = false;
    }

    void refreshGrid() {
        adapter.notifyDataSetChanged();

        // In mode 1 this only logs when lateTime is set; nothing is displayed from it here.
        switch (mode) {
            case 1:
                if (lateTime != null) {
                    AppLogger.logDebug(TAG, "lateTimeChanged");
                }
                break;
        }

        // With no items the grid is hidden and the empty-upload message is shown instead.
        if (mediaList.size() == 0) {
            emptyView.setText(R.string.empty_upload_pics);
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        if (usedForMyImgMgr) {
            // Re-enables the editor icon that setUpViews disabled before the first load.
            actionbar.getRightImage().setImageResource(R.drawable.ic_editor);
            actionbar.getRightImage().setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img2:
                // Toggles between modes the same way as actionbar code 29 in onEvent(CodeEvent).
                switch (mode) {
                    case 2:
                        selectedIds.clear();
                        for (MediaInfo mediaInfo : mediaList)
                            mediaInfo.selected = false;
                        refreshGrid();
                        break;
                }

                mode = (mode == 1) ? 2 : 1;
                adapter.setMode(mode);
                switch (mode) {
                    case 1:
                        bottomLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        bottomLayout.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case R.id.confirm://批量删除
                String ids = selectedIds.toString();
                AppLogger.logDebug(TAG, "ids:" + ids);
                // Strips the brackets; for example "[12, 34]" becomes "12, 34".
                ids = ids.substring(1, ids.length() - 1);
                AppManager.getInstance(this).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new DelMediaRequest(ids)));
                // The popup closes and the selection is reset at once, without waiting for the
                // request; the list itself is not changed here.
                PopupManager.getInstance().dismiss(this);

                selectedIds.clear();
                for (MediaInfo mediaInfo : mediaList)
                    mediaInfo.selected = false;
                adapter.notifyDataSetChanged();

                mode = 1;
                adapter.setMode(mode);
                bottomLayout.setVisibility(View.GONE);
                break;
            case R.id.cancel:
                selectedIds.clear();
                for (MediaInfo mediaInfo : mediaList)
                    mediaInfo.selected = false;
                adapter.notifyDataSetChanged();

                mode = 1;
                adapter.setMode(mode);
                PopupManager.getInstance().dismiss(this);

                bottomLayout.setVisibility(View.GONE);
                break;
            case R.id.bottom_layout:
                // An empty selection shows a toast instead of the confirm popup, so confirm only
                // runs with at least one id.
                if (selectedIds.size() == 0) {
                    showToast(R.string.dev_mgr_photo_select_empty);
                } else {
                    final View layout = LayoutInflater.from(context).inflate(R.layout.dlg_del_confirm, null);
                    // The popup's buttons route back into this onClick through the confirm and
                    // cancel ids.
                    layout.findViewById(R.id.confirm).setOnClickListener(this);
                    layout.findViewById(R.id.cancel).setOnClickListener(this);
                    PopupManager.getInstance().show(this, layout);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppLogger.logDebug(TAG, "onCreateOptionsMenu:" + menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only ends the loading state; the list and page are left as they are.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
        loading = false;
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        loading = false;
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        // A toast is shown only when the text is non-empty.
        if (!TextUtils.isEmpty(event.getText())) {
            showToast(event.getText());
        }
    }

    public void onEvent(Events.InfoEvent event) {
        // Only events tagged with the path that onItemClick set for videos are handled.
        if (!event.getBody().equals("devicemomentactivity")) return;
        AppLogger.logDebug(TAG, "onEvent:DownloadMsg:" + event.getLevel());
        switch (event.getLevel()) {
            // -2 deletes the path given in the title; -3 and -4 play that URL with video mode 100
            // and 200. -4 also removes the saved-video flag first.
            case -2:
                FileUtils.deleteRecursively(event.getTitle());
                break;
            case -3:
                Intent intent = new Intent(context, PlayVideoActivity_.class);
                intent.putExtra("bundle_key_video_url", event.getTitle());
                intent.putExtra("bundle_key_video_mode", 100);
                startActivity(intent);
                break;
            case -4:
                GalleryApplication.preferences.edit().remove("currentVideoUrlIsSaved").commit();
                Intent intent2 = new Intent(context, PlayVideoActivity_.class);
                intent2.putExtra("bundle_key_video_url", event.getTitle());
                intent2.putExtra("bundle_key_video_mode", 200);
                startActivity(intent2);
                break;
        }
    }
}

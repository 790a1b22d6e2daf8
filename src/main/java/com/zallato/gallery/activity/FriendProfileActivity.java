/*
 * Shows one author's moments as a four-column thumbnail grid, loaded page by page through service.
 * setupViews wires the grid and starts the first load; loadMoments reuses a single
 * GetMomentRequest and listener. The MomentEvent handler matches results by cache key, filters
 * them into pendingItems, advances paging and calls refreshList to merge them into items. The
 * loading flag is set when a request starts and cleared by the moment, message, status and text
 * events, and while it is set, loadMoments starts nothing.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.MomentGridAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FriendProfileActivity extends BaseActivity {
    private static final String TAG = FriendProfileActivity.class.getSimpleName() + ":";
    MyActionbar actionbar;
    GridView gridView;
    TextView emptyView;
    private Author author;
    private MomentGridAdapter adapter;
    private MediaInfo selectedMediaInfo;
    private String dateTitle;
    private GetMomentRequest momentRequest;
    private GetMomentRequestListener requestListener;
    /**
     * Held per instance, so each opened profile keeps its own value.
     */
    private long firstMomentCreated;
    private LinkedList<MediaInfo> items = new LinkedList<>();
    private int pageIndex = 1;
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * Width of one of four columns after three gaps, e.g. screenWidth 1080 and spacing 8 give
     * (1080 - 24) / 4 = 264; it is computed once, when the instance is built.
     */
    private int columnWidth = (GalleryApplication.screenWidth - gridIconSpacing * 3) / 4;
    /**
     * Running total of results received across all pages; here it is only logged.
     */
    int netDataCount = 0;
    private List<MediaInfo> pendingItems = new ArrayList<MediaInfo>();
    /**
     * True when the last matching response had no previous link; refreshList then replaces items
     * instead of appending to them.
     */
    private boolean firstPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // author must be set before setupViews runs, because the first request reads its username.
        author = (Author) getIntent().getSerializableExtra("bundle_key_author");
        // Receives the items list that refreshList later changes before it notifies the adapter.
        adapter = new MomentGridAdapter(context, items, columnWidth);
    }
    private void loadMoments(boolean isAsync) {
        // Skips the call while a request is outstanding; loading is cleared by the response events
        // below.
        if (!loading) {
            loading = true;
            // The dialog is skipped only for an asynchronous request of page 1: loadMoments(true)
            // at page 1 is silent, while page 2 or any call with isAsync false shows it.
            if (!isAsync || pageIndex != 1) {
                loadingDialog.show();
            }
            // Keeping the request in momentRequest makes its cache key the one that later events
            // are compared with.
            momentRequest = getMomentRequest(pageIndex);
            service.fetchMoment(momentRequest, getRequestListener(momentRequest.getCacheKey()), isAsync);
        }
    }
    private GetMomentRequestListener getRequestListener(String mReqKey) {
        if (requestListener == null) {
            requestListener = new GetMomentRequestListener();
        }
        // The single listener is retargeted to the latest request's key on each load.
        requestListener.mReqKey = mReqKey;
        return requestListener;
    }
    private GetMomentRequest getMomentRequest(int pageIndex) {
        // Built once; later calls only change its page index and first-moment time, so the
        // constructor's page argument matters only the first time.
        if (momentRequest == null) {
            momentRequest = new GetMomentRequest(1, author.getUsername(), pageIndex, 12);
        }
        momentRequest.setPageIndex(pageIndex);
        // Page 1 sends 0; later pages send the created time recorded from the first moment of the
        // page-1 response in the MomentEvent handler.
        momentRequest.setFirstMomentCreated(pageIndex == 1 ? 0L : firstMomentCreated);
        return momentRequest;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.logDebug(TAG, "onConfigurationChanged:" + newConfig);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        // Closes the dialog on every pause, even while a request is outstanding; loading stays set
        // until a response event clears it.
        loadingDialog.dismiss();
    }
    void setupViews() {
        actionbar.setMode(7, getString(R.string.friend_title_pics));
        AppLogger.logDebug(TAG, "Author:" + author);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last item visible and the
                // previous response had a next link; e.g. with 12 items, last visible position 11
                // triggers it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore && gridView.getLastVisiblePosition() == adapter.getCount() - 1) {
                    loadMoments(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Photo tap: the whole current items list is stored in the application, and the
                // tapped item goes into the bundle.
                selectedMediaInfo = adapter.getMediaInfo(position);
                Media media = selectedMediaInfo.media;
                if (media.photo != null) {
                    AppLogger.logDebug(TAG, "play photo:" + media.photo.id);
                    Intent intent = new Intent();
                    intent.setClass(context, ImgShowActivity_.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("bundle_key_mode_image_show", 0);

                    //将数据存入application
                    GalleryApplication.getInstance2().setMediaList(items);

                    bundle.putSerializable("bundle_key_media_info", selectedMediaInfo);
                    bundle.putBoolean("bundle_key_is_manager", false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (media.video != null) {
                    AppLogger.logDebug(TAG, "play video:" + media.video.src);
                    // This literal is the value that the InfoEvent handler requires in the event
                    // body before it acts.
                    AppUtil.videoPath = "friendprofileactivity";

                    AppUtil.loadImage(null, media.video.src, 3);
                } else if (media.audio != null) {
                    AppLogger.logDebug(TAG, "play audio:" + media.audio.src);
                    AudioPlayer.getInstance().play(media.audio.src, listener);
                }
            }
        });
        // The first load passes isAsync false, so the dialog shows; when that request is not a
        // refresh, its response triggers a follow-up page 1 request in the MomentEvent handler.
        loadMoments(false);
    }

    public void onEvent(Events.SizeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucDelContactEvent:" + event);
        finishActivity();
    }
    private void finishActivity() {
        finish();
    }
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        // Only count 7 closes the screen; any other count is ignored.
        switch (event.getCount()) {
            case 7:
                finishActivity();
                break;
            default:
                break;
        }
    }

    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
        // Clearing loading lets the next scroll load or follow-up load go through.
        loading = false;
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        loading = false;
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }

    public void onEvent(Events.MomentEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucGetMomentEvent:reqKey:" + event.getTag() + ":page:" + pageIndex);
        // Responses whose tag differs from the current request's cache key are ignored entirely,
        // and loading is left unchanged.
        if (momentRequest.getCacheKey().equals(event.getTag())) {
            loadingDialog.dismiss();
            NetMoment moment = event.getMoment();
            if (moment != null) {
                // A null previous link marks the first page, which makes refreshList clear items
                // before adding.
                if (moment.previous == null) {
                    firstPage = true;
                } else {
                    firstPage = false;
                }
                pendingItems.clear();
                int i = 0;
                netDataCount += moment.getResults().size();
                AppLogger.logDebug(TAG, "netDataCount:" + netDataCount);

                for (NetPushMoment m : moment.getResults()) {
                    // Only the first moment of a page-1 response records firstMomentCreated;
                    // incrementing i stops the check after it.
                    if (i == 0 && moment.mPageIndex == 1) {
                        firstMomentCreated = m.created;
                        i++;
                        AppLogger.logDebug(TAG, "sListFirstMomentCreated:" + firstMomentCreated);
                    }
                    for (Media media : m.getMedia()) {
                        // A media item is kept only when it has no audio and has either a
                        // non-empty small photo thumbnail or at least one video snapshot; e.g. a
                        // photo with an empty thumbnail and no video is dropped.
                        boolean hasPhoto = media.photo != null && !TextUtils.isEmpty(media.photo.getSmallThumb());
                        boolean hasVideo = media.video != null && media.video.getMySnapshot() != null && media.video.getMySnapshot().size() > 0;
                        if (media.audio == null && (hasPhoto || hasVideo)) {
                            // Each kept media item becomes one grid cell that carries its moment's
                            // id, time, author, text, reviews and likes, plus the response's count
                            // and links.
                            pendingItems.add(new MediaInfo(media, m.id, m.created, m.author, m.desc, m.getReviews(), m.getLike(), moment.count, moment.next, moment.previous));
                        }
                    }
                }
                if (moment.previous == null && pendingItems.size() > 0) {
                    dateTitle = DateUtils.formatRelativeTime(context, pendingItems.get(0).created);
                }
                // A next link advances pageIndex for the following scroll load; e.g. page 1 with
                // next set leaves pageIndex 2 and hasMore true.
                if (moment.next != null) {
                    pageIndex++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                refreshList();
            }
            loading = false;
            // When the request is not flagged as a refresh, page 1 is requested again
            // asynchronously, which skips the dialog; loading was cleared just above, so the guard
            // lets it through.
            if (!momentRequest.isRefresh()) {
                pageIndex = 1;
                loadMoments(true);
            }
        }
    }

    public void onEvent(Events.MessageEvent event) {
        AppLogger.logDebug(TAG, "onEvent:CacheDataEqualNetDataEvent:" + event.getTag());
        if (momentRequest.getCacheKey().equals(event.getTag())) {
            // On a matching tag, this event also advances the page and releases loading, without
            // touching items.
            pageIndex++;
            loadingDialog.dismiss();
            loading = false;
        }
    }
    void refreshList() {
        // A first-page response replaces the list; later pages append after the existing items.
        if (firstPage) {
            items.clear();
        }
        items.addAll(pendingItems);
        adapter.notifyDataSetChanged();
        AppLogger.logDebug(TAG, "mAdapter.getItems().size():" + items.size());
        if (dateTitle != null) {
        }
        // An empty list swaps the grid for emptyView; e.g. a first page whose media were all
        // filtered out shows the empty text.
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    public void onEvent(Events.InfoEvent event) {
        // Acts only on events tagged with the same literal that a video tap stores in
        // AppUtil.videoPath.
        if (event.getBody().equals("friendprofileactivity")) {
            AppLogger.logDebug(TAG, "onEvent:DownloadMsg:" + event.getLevel());
            switch (event.getLevel()) {
                // Level -3 opens the player on the URL in the title with mode 100, -4 first
                // removes the currentVideoUrlIsSaved preference and then opens it with mode 200,
                // and -2 deletes the path in the title.
                case -3:
                    Intent playerIntent = new Intent(context, PlayVideoActivity_.class);
                    playerIntent.putExtra("bundle_key_video_url", event.getTitle());
                    playerIntent.putExtra("bundle_key_video_mode", 100);
                    startActivity(playerIntent);
                    break;
                case -2:
                    FileUtils.deleteRecursively(event.getTitle());
                    break;
                case -4:
                    GalleryApplication.preferences.edit().remove("currentVideoUrlIsSaved").commit();
                    Intent cachedPlayer = new Intent(context, PlayVideoActivity_.class);
                    cachedPlayer.putExtra("bundle_key_video_url", event.getTitle());
                    cachedPlayer.putExtra("bundle_key_video_mode", 200);
                    startActivity(cachedPlayer);
                    break;
                default:
                    break;
            }

        }

    }
}

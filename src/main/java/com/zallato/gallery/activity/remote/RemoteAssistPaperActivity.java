/*
 * Lets the user pick one photo from a paged grid of moment media and set it as the cover paper.
 * setUp configures the action bar, sizes the grid cells and starts the first load. loadMoments
 * asks the service for a page and guards against overlapping requests with the loading flag; the
 * answer comes back as a MomentEvent whose tag must equal the request's cache key. A non-refresh
 * result is followed by a refresh of page 1, and scrolling to the last cell fetches the next page
 * while hasMore is true. The grid keeps at most one selected item. An action bar CodeEvent saves
 * the selected image id locally and sends it as a "coverpaper" request.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Media;
import com.zallato.gallery.entity.MediaInfo;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.net.NetMoment;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetMomentRequestListener;
import com.zallato.gallery.network.request.GetMomentRequest;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;

import java.util.LinkedList;

public class RemoteAssistPaperActivity extends BaseActivity {

    private static final String logTag = RemoteAssistPaperActivity.class.getSimpleName() + ":";
    /**
     * Static, so it is shared by all instances. It holds the creation time of the first moment on
     * page 1, and buildRequest sends it for every later page.
     */
    private static long lastMomentCreated;
    /**
     * Picks the action bar label; the CodeEvent handler only acts on value 2.
     */
    public static int paperType = 2;

    MyActionbar actionBar;
    GridView gridView;

    private CommonDialog loadingDialog;
    private LinkedList<MediaInfo> mediaList;
    private int itemWidth;
    private MomentAdapter adapter;

    /**
     * loading blocks a second fetch until a matching response or status event clears it. pageIndex
     * is the next page to request, and hasMore tells the scroll listener whether another page
     * exists.
     */
    private boolean loading = false;
    private int pageIndex = 1;
    private String accountId = RemoteAssistActivity.username;
    private boolean hasMore = false;
    private GetMomentRequest momentRequest;
    private GetMomentRequestListener requestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: the grid needs itemWidth and mediaList from initData before loadMoments fills
     * it.
     */
    void setUp() {
        setupActionBar();
        initData();
        setupGrid();
        //查询媒体数据
        loadMoments(false);
    }

    void showLoadingDialog() {
        // Each call builds a new dialog and replaces the reference, so dismissLoadingDialog closes
        // only the last one shown.
        loadingDialog = new CommonDialog.Builder(context)
                .setMessageRes(R.string.cmd_paper_loading_image)
                .create(R.layout.dlg_msg_with_2btn);
        loadingDialog.show();
    }

    void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void setupActionBar() {
        actionBar.setMode(41);
        actionBar.setBackgroundColor(getResources().getColor(R.color.black));
        actionBar.getTitle().setText("");
        actionBar.getRightText().setText(paperType == 2 ? getString(R.string.remote_assist_inner_page_cover_paper)
                : getString(R.string.remote_assist_inner_page_wall_paper));
    }

    private void initData() {
        //grid view item size
        itemWidth = (GalleryApplication.screenWidth - AppUtil2.dpToPx(context, 2.0F) * 3) / 4;
        mediaList = new LinkedList<>();
    }

    private void setupGrid() {
        adapter = new MomentAdapter();
        gridView.setAdapter(adapter);
        gridView.setNumColumns(4);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fetches the next page only when scrolling stops with the last cell visible and
                // the last response reported a next page.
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
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Deselects and redraws any other selected item first; tapping the already
                // selected item returns early, so a tap never clears the selection.
                if (mediaList != null) {
                    for (MediaInfo i : mediaList) {
                        if (i.selected) {
                            if (mediaList.indexOf(i) == index) {
                                return;
                            }
                            i.selected = false;
                            refreshItem(mediaList.indexOf(i));
                        }
                    }

                    MediaInfo selectedMi = mediaList.get(index);
                    if (!selectedMi.selected) {
                        selectedMi.selected = true;
                        refreshItem(index);
                    }

                }
            }
        });
    }

    /**
     * Redraws only the check flag of the cell at this position, using flagOnly so the thumbnail is
     * not reloaded. The child index is relative to the first visible position.
     */
    private void refreshItem(int index) {
        int first = gridView.getFirstVisiblePosition();
        View item = gridView.getChildAt(index - first);
        adapter.getMomentView(index, item, gridView, true);
    }

    private void loadMoments(boolean isRefresh) {
        AppLogger.logDebug(logTag, "query :" + pageIndex + ":isRefresh:" + isRefresh);
        // For example, the first call (page 1, not a refresh) shows the dialog, the automatic
        // refresh of page 1 does not, and scroll paging (page 2 or later) shows it again.
        if (!loading) {
            loading = true;
            if (!isRefresh || pageIndex != 1)
                showLoadingDialog();
            momentRequest = buildRequest(pageIndex);
            service.fetchMoment(momentRequest, getRequestListener(momentRequest.getCacheKey()), isRefresh);
        }
    }

    /**
     * One listener is reused; only its request key changes on each call.
     */
    private GetMomentRequestListener getRequestListener(String reqKey) {
        if (requestListener == null) {
            requestListener = new GetMomentRequestListener();
        }
        requestListener.mReqKey = reqKey;
        return requestListener;
    }

    /**
     * The same request object is reused with 12 items per page. Page 1 sends 0 as the first-moment
     * time; later pages send lastMomentCreated so paging stays anchored to the first load.
     */
    private GetMomentRequest buildRequest(int page) {
        if (this.momentRequest == null) {
            this.momentRequest = new GetMomentRequest(2, accountId, page, 12);
        }
        momentRequest.setPageIndex(page);
        momentRequest.setFirstMomentCreated(page == 1 ? 0 : lastMomentCreated);
        return momentRequest;
    }


    void onEvent(Events.MomentEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucGetMomentEvent:" + event.getTag() + " , data : " + event.getMoment());
        // Responses for other cache keys are ignored, so they neither close the dialog nor clear
        // loading.
        if (momentRequest.getCacheKey().equals(event.getTag())) {
            dismissLoadingDialog();
            NetMoment moment = event.getMoment();
            if (moment != null) {
                // A response with no previous link is a first page, so it replaces the list
                // instead of appending to it.
                if (moment.previous == null) mediaList.clear();
                int i = 0;
                for (NetPushMoment m : moment.getResults()) {
                    // Only the first moment of page 1 updates the anchor time; i stops the check
                    // after that moment.
                    if (i == 0 && moment.mPageIndex == 1) {
                        lastMomentCreated = m.created;
                        AppLogger.logDebug(logTag, "sListFirstMomentCreated:" + lastMomentCreated);
                        i++;
                    }
                    for (Media t : m.getMedia()) {
                        if (t.photo != null) {
                            // Only media with a photo are added; media without one are skipped.
                            mediaList.add(new MediaInfo(t, m.id, m.created, m.author, m.desc, m.getReviews(),
                                    m.getLike(), moment.count, moment.next, moment.previous));
                        }
                    }
                }
                if (moment.next != null) {
                    pageIndex++;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                adapter.notifyDataSetChanged();
            }
            // loading must be cleared before the refresh below, or the guard in loadMoments would
            // drop it. A non-refresh response resets to page 1 and reloads as a refresh; that
            // response has isRefresh set, so this does not repeat.
            loading = false;

            if (!momentRequest.isRefresh()) {
                pageIndex = 1;
                loadMoments(true);
            }
        }
    }

    /**
     * When a response with the current key arrives this way, the page is counted as loaded by
     * moving pageIndex on, and the loading state is ended without touching the list.
     */
    public void onEvent(Events.MessageEvent msg) {
        AppLogger.logDebug(logTag, "onEvent:CacheDataEqualNetDataEvent:" + msg.getTag());
        if (momentRequest.getCacheKey().equals(msg.getTag())) {
            pageIndex++;
            dismissLoadingDialog();
            loading = false;
        }
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent : " + event.getCount());
        if (event.getCount() == 41) {
            finish(); //返回按钮关闭
        }
    }

    /**
     * Takes the id of the first selected media item. With none selected it shows a toast and keeps
     * the page open. Otherwise, for code 41 and paperType 2, it saves the id locally, sends it for
     * accountId, and then closes the page.
     */
    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCode());
        //是否始终有选中的照片? 是，检验通过；否，提示消息：必须选中一张照片
        String imageId = null;
        for (MediaInfo i : mediaList) {
            if (!i.selected) continue;
            imageId = i.media.id + "";
            break;
        }
        if (TextUtils.isEmpty(imageId)) {
            showToast(R.string.cmd_paper_image_no_empty);
        } else {//有选中的照片
            if (event.getCode() == 41) {
                switch (paperType) {
                    case 2://封面
                        RemoteAssistOriData.CoverPager data = new RemoteAssistOriData.CoverPager(imageId);
                        //本地存储
                        RemoteAssistDataCenter.peekInstance().saveCoverPager(data);
                        //远程接口
                        RemoteAssistManager.peekInstance().sendRequest(accountId, "com.songshuyun.pad.remote", "coverpaper", data.getParams());
                        break;
                }
            }
            finish();
        }
    }

    /**
     * Ends the loading state for any status event, whatever its tag.
     */
    void onEvent(Events.StatusTargetEvent event) {
        dismissLoadingDialog();
        loading = false;
    }


    public class MomentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaList != null ? mediaList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mediaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getMomentView(position, convertView, parent, false);
        }


        /**
         * Shared by getView and refreshItem. flagOnly skips the image load and updates only the
         * selection flag.
         */
        public View getMomentView(int position, View convertView, ViewGroup parent, boolean flagOnly) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_paper_grid_viewremote_assist, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.pic);
                holder.flagSelected = (ImageView) convertView.findViewById(R.id.flag_selected);
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                // Cells are square, itemWidth on each side, which matches the four-column layout
                // computed in initData.
                params.width = params.height = itemWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediaInfo mi = mediaList.get(position);
            Media t = mi.media;
            if (!flagOnly) {
                if (t.photo != null) {
                    ImageLoader.getInstance().displayImage(t.photo.getSmallThumb(), holder.image,
                            ImageLoaderHelper.getDarkOptions());
                } else if (t.video != null) {
                    // A video shows its first snapshot's origin image as the thumbnail.
                    ImageLoader.getInstance().displayImage(((PhotoMetadata) t.video.getMySnapshot().get(0)).getOrigin(), holder.image,
                            ImageLoaderHelper.getDarkOptions());
                }
            }
            holder.flagSelected.setVisibility(mi.selected ? View.VISIBLE : View.GONE);

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView flagSelected;
        }
    }

}

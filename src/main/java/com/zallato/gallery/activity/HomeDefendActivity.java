/*
 * Shows a paged, pull-to-refresh list of pushed moments for one home device and starts a video
 * call to that device. Moments arrive through onEvent callbacks whose tag must match the cache key
 * of the single reused request. Each response becomes a filtered batch that either replaces or
 * extends the shown list, and a page size of 12 decides whether more pages exist. A long press
 * switches to a select mode where taps and a select-all box collect moment ids into a shared
 * vector, later sent as one comma-separated delete request. Tapping the defend icon closes any
 * stale room, creates a new one, invites the device owner and opens the call screen once the
 * owner's endpoint joins. A broadcast receiver registered only between onResume and onPause drives
 * those call steps while a wake lock keeps the screen on.
 */
package com.zallato.gallery.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.HomeDefendAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetMomentOfHomeDefendRequestListener;
import com.zallato.gallery.network.request.DelHomeDefendMomentRequest;
import com.zallato.gallery.network.request.GetMomentOfHomeDefendRequest;
import com.zallato.gallery.network.request.VCInvite;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.videocall.AvActivity;
import com.zallato.gallery.videocall.NetworkUtil;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshBase;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * AndroidAnnotations sets the layout and binds the ViewById fields, then calls the AfterViews
 * method initView, which is why onCreate builds the adapter and dialog but touches no views.
 */
@EActivity(R.layout.home_defend_activity)
public class HomeDefendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HomeDefendActivity.class.getSimpleName() + ":";

    @ViewById(R.id.actionbar_home_device)
    MyActionbar actionBar;
    @ViewById(R.id.home_defend_icon)
    ImageView defendSwitch;
    @ViewById(R.id.home_defend_select_all)
    CheckBox selectAllBox;
    @ViewById(R.id.home_defend_listview)
    PullToRefreshListView listView;
    /**
     * Wraps the same moments list object that updateList mutates, so changes appear after
     * notifyDataSetChanged.
     */
    private HomeDefendAdapter mAdapter;
    /**
     * Holds MODE_VIEW or MODE_SELECT and starts at 0, which is MODE_VIEW.
     */
    private int mode;

    /**
     * Next page to request; it is 1 after a reset and advances only when a response fills a whole
     * page of 12.
     */
    private int pageIndex = 1;
    /**
     * Set only from the last response size; when false, reaching the list end shows a toast
     * instead of loading.
     */
    private boolean hasMore = false;
    private List<NetPushMoment> moments;
    /**
     * Guards queryMoments against overlapping fetches; it is set there and cleared by the matching
     * PushMomentsEvent or by onRequestFinished.
     */
    private boolean isTaskRunning = false;
    /**
     * Ids of selected moments, kept as strings so remove(Object) matches by value; its toString
     * form feeds the delete request.
     */
    private Vector<String> idVector = new Vector<>();

    /**
     * One request object is reused for every page, and its cache key is what incoming
     * PushMomentsEvents are matched against.
     */
    private GetMomentOfHomeDefendRequest mGetRecomMomentRequest;
    private GetMomentOfHomeDefendRequestListener mGetRecomMomentRequestListener;
    /**
     * Last tapped moment; only the item-click handler reads it.
     */
    private NetPushMoment moment;

    private BottomDialog mDialog;

    /**
     * Handles both buttons of the delete confirmation sheet; either way the sheet is dismissed
     * afterwards.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirm:
                    // Vector.toString yields bracketed, comma-space separated text, so ids 5 and 9
                    // give "[5, 9]", and cutting the first and last characters leaves "5, 9".
                    String ids = idVector.toString();
                    AppLogger.logDebug(TAG, "ids:" + ids);
                    String newIds = ids.substring(1, ids.length() - 1);
                    // Only dispatches the command; this handler leaves the list and select mode
                    // untouched.
                    AppManager.getInstance(HomeDefendActivity.this.context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new DelHomeDefendMomentRequest(newIds)));
                    break;
                case R.id.cancel:
                    break;
            }
            mDialog.dismiss();
        }
    };
    /**
     * Holds only the latest response batch after filtering, which updateList then adds to moments.
     */
    private List<NetPushMoment> MixedMoments = new ArrayList<NetPushMoment>();
    /**
     * True when the latest response was for page 1, telling updateList to replace rather than
     * append.
     */
    private boolean firstPager = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.logDebug(TAG, "onCreate.");
        // Must run before any query, because buildRequest reads the inviteUsername set here.
        initData();
        // The list is created before the adapter so both share one instance.
        moments = new ArrayList<NetPushMoment>();
        mAdapter = new HomeDefendAdapter(moments);
        mDialog = new BottomDialog(this);
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the screen bright and turns it on when
        // acquired; the lock is taken only in acquireWakeLock.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
    }

    @AfterViews
    void initView() {
        actionBar.setMode(200, getString(R.string.home_defend));
        defendSwitch.setOnClickListener(this);
        selectAllBox.setVisibility(View.GONE);
        idVector.clear();

        ((ListView) listView.getRefreshableView()).setAdapter(mAdapter);

        // Pulling down always restarts from page 1, so updateList clears the list when that
        // response arrives.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLogger.logDebug(TAG, "onRefresh:page:" + pageIndex);
                if (listView.isRefreshing()) {
                    pageIndex = 1;
                    queryMoments(pageIndex, true);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                AppLogger.logDebug(TAG, "onLastItemVisible:page:" + pageIndex + ":hasMore:" + hasMore);
                // Loads pageIndex, which already points at the next page after the last full
                // response; with no more pages, the refresh indicator is stopped by hand.
                if (hasMore) {
                    queryMoments(pageIndex, true);
                } else {
                    GalleryApplication.getInstance2().showToast(R.string.pull_to_refresh_no_more_data);
                    listView.onRefreshComplete();
                }
            }
        });

        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AppLogger.logDebug(TAG, " click item : " + i);
                // The position is shifted down by one before indexing, so position 1 maps to
                // moments index 0; position 0 and positions past the list end return early.
                i--;
                if (moments == null || i < 0 || i >= moments.size())
                    return;
                moment = moments.get(i);
                // In MODE_VIEW a tap does nothing; in MODE_SELECT it toggles the moment and adds
                // or removes its id, so idVector mirrors the isSelected flags.
                switch (mode) {
                    case MODE_VIEW:
                        break;
                    case MODE_SELECT:
                        moment.isSelected = !moment.isSelected;
                        if (moment.isSelected) {
                            idVector.add("" + moment.id);
                        } else {
                            idVector.remove("" + moment.id);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        ((ListView) listView.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                AppLogger.logDebug(TAG, " onItemLongClick : position = " + position);
                actionBar.getRightText().setVisibility(View.VISIBLE);
                actionBar.getRightText().setClickable(true);
                actionBar.getRightText().setText(R.string.media_delete);
                actionBar.getLeftImage().setImageResource(R.drawable.ic_home_defend_delete_cancel);
                mode = MODE_SELECT;
                mAdapter.setMode(mode);
                mAdapter.notifyDataSetChanged();
                defendSwitch.setImageResource(R.drawable.home_defend_off);
                defendSwitch.setClickable(false);
                selectAllBox.setVisibility(View.VISIBLE);
                // Resetting the box to unchecked fires its listener when it was checked, which
                // clears every flag and id.
                selectAllBox.setChecked(false);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        ((ListView) listView.getRefreshableView()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box selects every loaded moment; the vector is cleared first so ids
                // already picked by tapping are not added twice.
                if (b) {
                    idVector.clear();
                    selectAllBox.setText(R.string.home_defend_cancel_select_all);
                    for (NetPushMoment moment : moments) {
                        moment.isSelected = true;
                        idVector.add("" + moment.id);
                    }
                } else {
                    // Unchecking deselects all loaded moments and removes their ids one by one.
                    selectAllBox.setText(R.string.home_defend_select_all);
                    for (NetPushMoment moment : moments) {
                        moment.isSelected = false;
                        idVector.remove("" + moment.id);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug(TAG, "onResume.");
        // The receiver lives only while the activity is resumed, so call broadcasts sent while
        // another screen such as the call screen is on top are not seen here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zallato.gallery.ACTION_CLOSE_ROOM_COMPLETE");
        intentFilter.addAction("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE");
        intentFilter.addAction("com.zallato.gallery.ACTION_MEMBER_CHANGE");
        intentFilter.addAction("com.zallato.gallery.videocall.mgr.vc.qq.call.failed");
        intentFilter.addAction("com.zallato.gallery.videocall.mgr.vc.friend.refuse");
        registerReceiver(closeReceiver, intentFilter);
        // Reset on each resume so a member-change broadcast can open the call screen again after
        // returning from it.
        isAVUIStarted = false;
        // A pending new-message flag forces a page-1 reload with a dialog and is then cleared;
        // otherwise data is fetched only when nothing is loaded, so returning to the screen keeps
        // the current pages.
        if (GalleryApplication.preferences.getBoolean("pref_key_new_home_defend_msg", false)) {
            //刷新数据
            refreshPage(1, true);
            GalleryApplication.preferences.edit().putBoolean("pref_key_new_home_defend_msg", false).commit();
        } else if (moments.size() == 0) {
            //获取数据
            refreshPage(1, false);
        }
    }

    /**
     * Handles one page of moments; a response whose tag differs from the current request's cache
     * key is ignored, and that early return leaves isTaskRunning unchanged.
     */
    public void onEvent(Events.PushMomentsEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucGetMomentEvent:" + event.getTag());
        if (!mGetRecomMomentRequest.getCacheKey().equals(event.getTag()))
            return;
        NetPushMoment[] results = event.getMoments();
        if (results != null) {
            AppLogger.logDebug(TAG, " page_1 = " + pageIndex);
            // Decided before pageIndex is advanced below, so a page-1 response replaces the list
            // even though pageIndex then becomes 2.
            if (pageIndex == 1) {
                firstPager = true;
            } else {
                firstPager = false;
            }
            MixedMoments.clear();
            AppLogger.logDebug(TAG, "results.length:" + results.length);
            for (NetPushMoment moment : results) {
                // Moments without media are dropped, and isVote is set when the signed-in user's
                // name is among the likes.
                if (moment.getMedia().size() == 0)
                    continue;
                for (Author author : moment.getLike()) {
                    if (author.getUsername().equals(GalleryApplication.getUsername())) {
                        moment.isVote = true;
                        break;
                    }
                }
                MixedMoments.add(moment);
            }
            // Compares the raw response length, not the filtered count, with the page size 12 used
            // by buildRequest; 12 results with 3 lacking media add 9 rows yet still mark more
            // pages and advance pageIndex.
            if (results.length == 12) {
                pageIndex += 1;
                hasMore = true;
            } else {
                hasMore = false;
            }
            AppLogger.logDebug(TAG, " page_2 = " + pageIndex);
            updateList();
        }
        // Frees the fetch guard for both filled and null results.
        isTaskRunning = false;
    }

    /**
     * On page 1 it replaces the list; otherwise it appends the batch to the pages already shown.
     */
    void updateList() {
        listView.onRefreshComplete();
        if (firstPager)
            moments.clear();
        moments.addAll(MixedMoments);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug(TAG, " onPause.");
        // Pairs with registerReceiver in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(closeReceiver);
    }

    /**
     * Sets pageIndex even when queryMoments then skips because a fetch is already running.
     */
    public void refreshPage(int page, boolean isShowDialog) {//刷新页面视图
        scrollToTop();//滚动视图到顶端
        listView.setRefreshing();//等待自动进入刷新
        pageIndex = page;
        queryMoments(page, isShowDialog);
    }

    public void scrollToTop() {
        if (null == moments) return;
        // The selection is set on the UI thread, whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ListView) listView.getRefreshableView()).setSelection(0);
            }
        });
    }

    public void queryMoments(int index, boolean isShowDialog) {
        AppLogger.logDebug(TAG, "query:page_index:" + index + ":refresh:" + isShowDialog + ":isTaskRunning:" + isTaskRunning);
        // Drops the call entirely while a fetch is running, with no queueing, so a pull during a
        // load-more does nothing until the guard clears.
        if (!isTaskRunning) {
            isTaskRunning = true;
            mGetRecomMomentRequest = buildRequest(index);
            // The listener receives the request's cache key, and the PushMomentsEvent handler
            // accepts only events tagged with that key.
            service.fetchHomeDefendMoment(mGetRecomMomentRequest, buildListener(mGetRecomMomentRequest.getCacheKey()), isShowDialog);
        }
    }

    /**
     * Creates the request on first use with inviteUsername and page size 12, then only changes its
     * page index, so later changes to inviteUsername never reach it.
     */
    private GetMomentOfHomeDefendRequest buildRequest(int index) {
        if (null == mGetRecomMomentRequest) {
            mGetRecomMomentRequest = new GetMomentOfHomeDefendRequest(inviteUsername, index, 12);
        }
        mGetRecomMomentRequest.setPageIndex(index);
        return mGetRecomMomentRequest;
    }

    /**
     * Same reuse pattern: one listener whose key is refreshed for every query.
     */
    private GetMomentOfHomeDefendRequestListener buildListener(String key) {
        if (null == mGetRecomMomentRequestListener) {
            mGetRecomMomentRequestListener = new GetMomentOfHomeDefendRequestListener();
        }
        mGetRecomMomentRequestListener.mReqKey = key;
        return mGetRecomMomentRequestListener;
    }

    /**
     * Ends a fetch on a status or text event by dismissing the loadingDialog, freeing the guard
     * and stopping the refresh indicator.
     */
    private void onRequestFinished() {
        loadingDialog.dismiss();

        isTaskRunning = false;
        listView.onRefreshComplete();

    }

    /**
     * The dialog is built once and reused; the cancel listener is set again on every show, and
     * cancelling closes the room and releases the wake lock through logCloseRoomError.
     */
    private void showConnectDialog() {
        if (null == mCustomDialog) {
            CommonDialog.Builder builder = new CommonDialog.Builder(context);
            mCustomDialog = builder.setMessageRes(R.string.home_defend_wait_connect).setPositiveButton(null, null).
                    setNegativeButton(null, null).create(R.layout.dlg_connect_home_defend);
        }
        mCustomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLogger.logDebug(TAG, " cancel custom dialog.");
                logCloseRoomError();
            }
        });
        AppLogger.logDebug(TAG, " show mCustomDialog = " + mCustomDialog);
        mCustomDialog.show();
    }

    private void dismissConnectDialog() {
        // Checking isShowing avoids dismissing a dialog that was never built or is already hidden.
        if (null != mCustomDialog && mCustomDialog.isShowing()) {
            AppLogger.logDebug(TAG, " dismiss mCustomDialog = " + mCustomDialog);
            mCustomDialog.dismiss();
        }
    }


    /**
     * Count 200 backs out one level: select mode returns to view mode, clearing every flag, the
     * ids and the select-mode action bar, while view mode finishes the activity.
     */
    public void onEvent(Events.CountEvent event) {
        switch (event.getCount()) {
            case 200:
                if (mode == MODE_SELECT) {
                    for (NetPushMoment moment : moments) {
                        moment.isSelected = false;
                    }
                    mode = MODE_VIEW;
                    mAdapter.setMode(mode);
                    mAdapter.notifyDataSetChanged();
                    idVector.clear();
                    actionBar.getLeftImage().setImageResource(R.drawable.ic_back);
                    actionBar.getRightText().setVisibility(View.GONE);
                    defendSwitch.setImageResource(R.drawable.home_defend_open);
                    defendSwitch.setClickable(true);
                    selectAllBox.setVisibility(View.GONE);
                } else if (mode == MODE_VIEW) {
                    AppLogger.logDebug(TAG, "退出家庭防护");
                    finish();
                }
                break;
        }
    }

    /**
     * Code 200 asks for deletion: with ids selected it shows the confirmation sheet; otherwise it
     * greys the right text and shows a toast.
     */
    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(TAG, " OnclickActionbarRightEvent : " + event.getCode());
        switch (event.getCode()) {
            case 200:
                if (!idVector.isEmpty()) {
                    // Both sheet buttons share confirmClickListener, which tells them apart by
                    // view id.
                    LayoutInflater inflater = LayoutInflater.from(GalleryApplication.getAppContext());
                    View view = inflater.inflate(R.layout.dlg_del_confirm, null);
                    view.findViewById(R.id.confirm).setOnClickListener(confirmClickListener);
                    view.findViewById(R.id.cancel).setOnClickListener(confirmClickListener);
                    mDialog.showView(view);
                } else {
                    actionBar.getRightText().setTextColor(getResources().getColor(R.color.white_tran));
                    GalleryApplication.getInstance2().showToast(R.string.homd_defend_del_no_select);
                }
                break;
        }
    }

    /**
     * Both this and the TextValueEvent handler only end the current fetch.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        onRequestFinished();
    }

    public void onEvent(Events.TextValueEvent event) {
        onRequestFinished();
    }

    /**
     * Reloads page 1 with a dialog, leaving the selection and mode as they are.
     */
    public void onEvent(Events.LogoutEvent event) {
        AppLogger.logDebug(TAG, " SucDelMomentByIdEvent.");
        refreshPage(1, true);
    }

    /**
     * Reloads page 1 and drops back to view mode; the isSelected flags stay on the old objects,
     * which the page-1 response replaces.
     */
    public void onEvent(Events.LoginEvent event) {
        AppLogger.logDebug(TAG, " SucDelHomeDefendMomentsEvent.");
        refreshPage(1, true);
        idVector.clear();
        mode = MODE_VIEW;
        mAdapter.setMode(mode);
        mAdapter.notifyDataSetChanged();
        actionBar.getLeftImage().setImageResource(R.drawable.ic_back);
        actionBar.getRightText().setVisibility(View.GONE);
        defendSwitch.setImageResource(R.drawable.home_defend_open);
        defendSwitch.setClickable(true);
        selectAllBox.setVisibility(View.GONE);
    }

    public void onEvent(Events.InfoEvent event) {
        // Only events whose body matches this activity's marker are handled; the title carries a
        // path or URL, and the level picks the action: -2 deletes recursively, while -3 and -4
        // open the player in modes 100 and 200.
        if (event.getBody().equals("homedefendactivity")) {
            AppLogger.logDebug(TAG, "onEvent:DownloadMsg:" + event.getLevel());
            switch (event.getLevel()) {
                case -2:
                    FileUtils.deleteRecursively(event.getTitle());
                    break;
                case -3:
                    //播放视频
                    Intent i = new Intent(context, PlayVideoActivity_.class);
                    i.putExtra("bundle_key_video_url", event.getTitle());
                    i.putExtra("bundle_key_video_mode", 100);
                    startActivity(i);
                    break;
                case -4:
                    //播放视频
                    GalleryApplication.preferences.edit().remove("currentVideoUrlIsSaved").commit();
                    Intent j = new Intent(context, PlayVideoActivity_.class);
                    j.putExtra("bundle_key_video_url", event.getTitle());
                    j.putExtra("bundle_key_video_mode", 200);
                    startActivity(j);
                    break;
            }
        }
    }

    /**
     * MODE_VIEW is also the default value of the mode field.
     */
    private static final int MODE_VIEW = 0;
    private static final int MODE_SELECT = 1;

    private CommonDialog mCustomDialog;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    private Author author;
    /**
     * Room id for the call, fixed for the activity's lifetime once initData runs.
     */
    private int relationId;
    private VideoCallManager avManager;

    private String selfIdentifier;
    /**
     * Both stay null when no author extra was passed, and identifier also stays null without
     * qcloud data.
     */
    private String inviteUsername, identifier;

    private void initData() {
        author = (Author) getIntent().getSerializableExtra("bundle_key_username");
        AppLogger.logDebug(TAG, " initData = mHomeDevice : " + author);
        avManager = GalleryApplication.getCallManager();
        // The current millisecond time and the stored account number are summed as longs, turned
        // into decimal text and hashed; for example 1000 plus 7 gives "1007".hashCode().
        relationId = String.valueOf(System.currentTimeMillis() + GalleryApplication.preferences.getInt("pref_key_qq_account", 0)).hashCode();
        // Own identifier is the stored account number in decimal form, or "0" when none is stored.
        selfIdentifier = String.valueOf(GalleryApplication.preferences.getInt("pref_key_qq_account", 0));

        if(author != null){
            inviteUsername = author.getUsername();

            if (author.qcloud != null) {
                identifier = String.valueOf(author.qcloud.account);
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_defend_icon:
                // initView registers only the defend icon with this listener, and select mode
                // makes the icon unclickable.
                startRemoteMonitoring();
                break;
        }
    }

    /**
     * Does nothing unless the call manager exists and reports ready.
     */
    private void startRemoteMonitoring() {
        if (avManager == null || !avManager.isReady()) {
            return;
        }
        AppLogger.logDebug(TAG, "startRemoteMonitoring.");
        showConnectDialog();
        acquireWakeLock();
        // If the old room still holds this user, isInPreviousRoom closes it and the close-complete
        // broadcast creates the new room; only this direct path schedules the timeout message.
        if (!isInPreviousRoom()) {
            avManager.createRoom(relationId);
            // Message 1 fires after 5 * 1000 = 5000 ms unless the create-complete broadcast
            // removes it first.
            handler.sendEmptyMessageDelayed(1, 5 * 1000);
        }
    }

    /**
     * Set when the call screen is launched, so repeated member-change broadcasts open it only once
     * per resume.
     */
    private boolean isAVUIStarted = false;

    private void startAVUI() {
        isAVUIStarted = true;
        dismissConnectDialog();
        // Request code 0; any result, including a cancel, ends in onActivityResult closing the
        // room.
        startActivityForResult(
                new Intent(this, AvActivity.class).putExtra("relationId", relationId)
                        .putExtra("invite_type", 1).
                        putExtra("invite_username", inviteUsername)
                        .putExtra("identifier", identifier)
                        .putExtra("selfIdentifier", selfIdentifier), 0);
    }

    /**
     * Drives the call: create-complete leads to an invite, member-change opens the call screen,
     * and failures or refusals close the room.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.logDebugToFile(TAG, "WL_DEBUG onReceive action = " + action);
            if (action.equals("com.zallato.gallery.ACTION_ROOM_CREATE_COMPLETE")) {
                handler.removeMessages(1);
                int value = intent.getIntExtra("av_error_result", 0);
                // The extra defaults to 0 when absent, which is treated as success.
                if (value == 0) {
                    inviteUser();
                } else {
                    AppLogger.logDebug(TAG, "create room error:" + value);
                    GalleryApplication.getInstance2().showToast(R.string.make_call_error_to_retry);
                    dismissConnectDialog();
                    logCloseRoomError();
                }
            } else if (action.equals("com.zallato.gallery.ACTION_CLOSE_ROOM_COMPLETE")) {
                AppLogger.logDebug(TAG, "close room complete:isCheckRoom:" + isCheckRoom);
                // Recreates the room only when isInPreviousRoom triggered the close, not after
                // other closes.
                if (isCheckRoom) {
                    isCheckRoom = false;
                    avManager.createRoom(relationId);
                }
            } else if (action.equals("com.zallato.gallery.videocall.mgr.vc.qq.call.failed")) {
                logCloseRoomError();
            } else if (action.equals("com.zallato.gallery.videocall.mgr.vc.friend.refuse")) {
                String remoteUserName = intent.getStringExtra("name");
                // The room_id extra is read as a refusal code: -2 and -1 pick the busy and in-call
                // texts, and anything else picks the refused text.
                int error = intent.getIntExtra("room_id", 0);
                String text;
                switch (error) {
                    case -2:
                        text = GalleryApplication.getAppContext().getString(R.string.invite_is_busy, remoteUserName);
                        break;
                    case -1:
                        text = GalleryApplication.getAppContext().getString(R.string.invite_is_calling, remoteUserName);
                        break;
                    default:
                        text = GalleryApplication.getAppContext().getString(R.string.invite_has_refused, remoteUserName);
                        break;
                }
                GalleryApplication.getInstance2().showToast(text);
                dismissConnectDialog();
                logCloseRoomError();
            } else if (action.equals("com.zallato.gallery.ACTION_MEMBER_CHANGE")) {
                int type = intent.getIntExtra("type", 0);
                String[] endpoints = intent.getStringArrayExtra("endpoints");
                AppLogger.logDebug(TAG, "hasStartAVUI = " + isAVUIStarted + " ***** " + "type = " + type + " ***** " + "endpoints = " + endpoints.length);
                // String.valueOf turns a null identifier into the text "null", which is then
                // looked up among the endpoints.
                if (!isAVUIStarted && NetworkUtil.containsEndpoint(endpoints, String.valueOf(identifier))) {
                    startAVUI();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.logDebug(TAG, " onActivityResult . ");
        // Every return from the call screen closes the room and frees the wake lock, whatever the
        // result code.
        logCloseRoomError();
    }

    private void logCloseRoomError() {
        // The close error code is only logged; apart from releasing the wake lock, it changes no
        // state here.
        releaseWakeLock();
        int error = avManager.closeRoom();
        AppLogger.logDebug(TAG, " mCloseRoomErrorCode : " + error);
    }

    /**
     * Invites only the author's username to relationId; success is only logged, since the call
     * screen opens later from the member-change broadcast, and with no author nothing is sent.
     */
    private void inviteUser() {
        if (author != null) {
            List<String> list = new ArrayList<>();
            list.add(author.getUsername());
            GalleryApplication.getInstance2().getSpiceManager().execute(new VCInvite(relationId, list, true, "invite"), new RequestListener<NetStatus>() {
                @Override
                public void onRequestSuccess(NetStatus status) {
                    AppLogger.logDebug(TAG, "onRequestSuccess:" + status);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    AppLogger.logDebugToFile(TAG, "onRequestFailure:" + spiceException);
                    dismissConnectDialog();
                    logCloseRoomError();
                }
            });

        }
    }

    /**
     * Handles the room-creation timeout: message 1 resets the manager's creating and waiting flags
     * and shows a timeout toast, but the connect dialog is not dismissed here.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    AppLogger.logDebug(TAG, "create room timeout.");
                    if (avManager != null) {
                        avManager.setCreatingRoom(false);
                        avManager.setWaitingForMember(false);
                        GalleryApplication.getInstance2().showToast(R.string.check_error_net_timeout);
                    }
                    break;
            }
            return false;
        }

    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLogger.logDebug(TAG, "onDestroy.");
        // Releases any wake lock and re-enables the keyguard before dropping the references.
        releaseWakeLock();
        mPowerManager = null;
        mWakeLock = null;
    }

    /**
     * Non-null only while acquireWakeLock has the keyguard disabled.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    public void acquireWakeLock() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // The keyguard is disabled only when it currently restricts input, and the lock is kept so
        // releaseWakeLock can re-enable it.
        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock(TAG);
            mKeyguardLock.disableKeyguard();
        }
        // Acquired with no timeout, so it stays held until releaseWakeLock runs.
        mWakeLock.acquire();
    }

    private void releaseWakeLock() {
        // The isHeld check avoids the exception that release throws on a lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    /**
     * Set only while a stale room is being closed, telling the close-complete broadcast to create
     * the new room.
     */
    private boolean isCheckRoom;

    /**
     * Returns true when this user's endpoint is still in the manager's current room; in that case
     * it also closes the room and sets isCheckRoom as side effects.
     */
    private boolean isInPreviousRoom() {
        AVRoomMulti mAvRoomMulti = (AVRoomMulti) avManager.getAVRoom();
        if (mAvRoomMulti != null) {
            AVEndpoint endpoint = mAvRoomMulti.getEndpointById(avManager.getSelfIdentifier());
            if (endpoint != null) {
                AppLogger.logDebug(TAG, "in the previous room. endpoint:" + endpoint.getInfo().openId);
                isCheckRoom = true;
                avManager.closeRoom();
                return true;
            } else {
                AppLogger.logDebug(TAG, "not in the previous room. endpoint == null");
            }
        } else {
            AppLogger.logDebug(TAG, "not in the previous room. because room is null.");
        }
        return false;
    }
}

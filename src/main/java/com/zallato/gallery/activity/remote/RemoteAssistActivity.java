/*
 * Hosts the remote assist grid for one target device. It reads the target username from the
 * intent, fills a three-column grid from RemoteAssistDataCenter, and asks RemoteAssistManager for
 * the device's status. Sync callbacks from the manager drive a status icon and text in the action
 * bar, and they decide whether grid taps open a dialog. Data-center callbacks either reload the
 * whole grid or redraw one cell. Listeners are registered under the class simple name in initView
 * and removed under the same key in finish, while action bar events arrive through the onEvent
 * methods.
 */
package com.zallato.gallery.activity.remote;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.remote.RemoteAssistLocalData;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.FeatureFlags;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

/**
 * 设备同步 页面
 */
public class RemoteAssistActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RemoteAssistDataCenter.OfflineListener,
        RemoteAssistDataCenter.SnappyDbDataChangeListener,
        RemoteAssistManager.RemoteAssistSyncListener{

    private static final String logTag = RemoteAssistActivity.class.getSimpleName() + ":";
    /**
     * Set true only by onSuccess, and onItemClick ignores taps until then. Because it is static,
     * the value carries over to the next instance of this page until a sync callback changes it.
     */
    private static boolean syncSucceeded = false;
    /**
     * True only after onFailure, which lets a CodeEvent send a fresh status request. Both
     * onProcessing and onSuccess clear it, and like syncSucceeded it is static, so it outlives the
     * instance.
     */
    private static boolean canRefreshStatus = false;
    private MyActionbar actionBar;
    private Handler handler;
    private HandlerThread handlerThread;
    private GridView gridView;
    private RemoteAssistAdapter adapter;
    // 目标设备的用户名(bundle_key_username), 远程协助各子页面从这里读取
    static String username;
    private boolean deviceNot3G;
    /**
     * Holds the drawable only from onProcessing until the next stop. stopSyncAnimation nulls it,
     * so a second stop does nothing, and startSyncAnimation does nothing before onProcessing has
     * set it.
     */
    private AnimationDrawable syncAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first: loadData needs the adapter, and requestRemoteStatus needs the
        // username and the sync listener to be in place before the request goes out.
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        initView();
        loadData();
        requestRemoteStatus();
    }

    private void initView() {
        setContentView(R.layout.activity_remote_assist);
        // getInstance creates both singletons with the application context, and every later access
        // in this class goes through peekInstance.
        RemoteAssistManager.getInstance(GalleryApplication.getAppContext());
        RemoteAssistDataCenter.getInstance(GalleryApplication.getAppContext());
        FeatureFlags.enabled = false;
        handlerThread = new HandlerThread("remote_assist_activity", 1);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        username = getIntent().getStringExtra("bundle_key_username");
        // The key prefix is set from the target username before loadData calls loadAll, so the
        // first fill of the grid already uses this target's prefix.
        RemoteAssistDataCenter.peekInstance().setKeyPrefix(username);
        deviceNot3G = getIntent().getBooleanExtra("BUNDLE_KEY_DEVICE_NOT_3G",false);
        actionBar = (MyActionbar)findViewById(R.id.actionbar);
        actionBar.setMode(300, getString(R.string.remote_assist_action_bar_title));
        // The status icon and text stay hidden, and the icon stays unclickable, until a sync
        // callback shows them.
        actionBar.getRightImage().setVisibility(View.GONE);
        actionBar.getRightText().setVisibility(View.GONE);
        actionBar.getRightImage().setClickable(false);

        gridView = (GridView)findViewById(R.id.grid_remote_assist);
        gridView.setNumColumns(3);
        adapter = new RemoteAssistAdapter(context,getLayoutInflater(),deviceNot3G);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // All three registrations use the class simple name as their key. finish removes them with
        // the same string, so the two places must stay in step.
        RemoteAssistManager.peekInstance().registerListener(RemoteAssistActivity.class.getSimpleName(),this);
        RemoteAssistDataCenter.peekInstance().addDataChangeListener(RemoteAssistActivity.class.getSimpleName(),this);
        RemoteAssistDataCenter.peekInstance().addOfflineListener(RemoteAssistActivity.class.getSimpleName(),this);
    }

    /**
     * Replaces the adapter's whole data set and redraws every cell. It runs at start and again
     * whenever the data center reports a whole change.
     */
    private void loadData() {
        RemoteAssistOriData data = RemoteAssistDataCenter.peekInstance().loadAll();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the status request under this page's tag. The CodeEvent handler calls it again after a
     * failed sync.
     */
    private void requestRemoteStatus(){
        RemoteAssistManager.peekInstance().sendRequest(RemoteAssistActivity.class.getSimpleName(),username,
                "com.songshuyun.pad.remote","status","");
    }

    private void startSyncAnimation() {
        if (syncAnimation != null) {
            syncAnimation.start();
        }
    }


    private void stopSyncAnimation() {
        if (syncAnimation != null) {
            syncAnimation.stop();
            syncAnimation = null;
        }
    }

    @Override
    public void onSuccess() {
        // The animation is stopped before the image is swapped. The icon stays unclickable here
        // because only the failure state allows a retry.
        stopSyncAnimation();
        syncSucceeded = true;
        canRefreshStatus = false;
        actionBar.getRightImage().setVisibility(View.VISIBLE);
        actionBar.getRightText().setVisibility(View.VISIBLE);
        actionBar.getRightImage().setClickable(false);
        actionBar.getRightImage().setImageResource(R.drawable.remote_assist_sync_success);
        actionBar.getRightText().setText(R.string.remote_assist_action_bar_sync_success);
    }

    @Override
    public void onFailure() {
        stopSyncAnimation();
        syncSucceeded = false;
        canRefreshStatus = true;
        actionBar.getRightImage().setVisibility(View.VISIBLE);
        actionBar.getRightText().setVisibility(View.VISIBLE);
        // The icon is clickable only in the failure state, which pairs with canRefreshStatus so
        // that a tap can retry.
        actionBar.getRightImage().setClickable(true);
        actionBar.getRightImage().setImageResource(R.drawable.remote_assist_sync_failure);
        actionBar.getRightText().setText(R.string.remote_assist_action_bar_sync_failure);
    }

    @Override
    public void onProcessing() {
        syncSucceeded = false;
        canRefreshStatus = false;
        actionBar.getRightImage().setVisibility(View.VISIBLE);
        actionBar.getRightText().setVisibility(View.VISIBLE);
        actionBar.getRightImage().setClickable(false);
        // Each processing callback fetches a new animation drawable from resources and keeps it in
        // syncAnimation, so a later onSuccess or onFailure can stop it.
        syncAnimation = (AnimationDrawable) context.getResources().getDrawable(
                R.drawable.remote_assist_sync_processing_selector);
        actionBar.getRightImage().setImageDrawable(syncAnimation);
        actionBar.getRightText().setText(R.string.remote_assist_action_bar_sync_processing);
        startSyncAnimation();
    }

    @Override
    public void onWholeChanged() {
        loadData();
    }

    @Override
    public void onItemChanged(int flag, Object data) {
        AppLogger.logDebug(logTag,"onItemChange --> position [ "+flag+" ] , Object ["+data+"]");
        RemoteAssistOriData mRemoteAssistOriData = adapter.getData();
        mRemoteAssistOriData.updataDataByPosition(flag,data);
        int visiblePosition = gridView.getFirstVisiblePosition();
        adapter.setData(mRemoteAssistOriData);
        int lastVisblePosition = gridView.getLastVisiblePosition();
        // For example, with positions 6 to 14 visible and a match at 8, the child index is 8 - 6 =
        // 2. The loop breaks at the first match, so only one cell is redrawn even if several items
        // share the flag.
        for(;visiblePosition <= lastVisblePosition; visiblePosition++)
        {
            if(((RemoteAssistLocalData)adapter.getItem(visiblePosition)).flag == flag)
            {
                // child views are indexed relative to the first visible position
                View itemView = gridView.getChildAt(visiblePosition - gridView.getFirstVisiblePosition());
                // Passes the existing child to the adapter as its convertView, so the cell is
                // rebound without a full grid refresh.
                adapter.getView(visiblePosition,itemView,gridView);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps do nothing until a sync has succeeded. A null adapter or a null item also ends the
        // handler without action.
        if(syncSucceeded) {
            RemoteAssistAdapter remoteAssistAdapter = (RemoteAssistAdapter)parent.getAdapter();
            if(remoteAssistAdapter == null)return ;
            RemoteAssistLocalData mRemoteAssistLocalData = (RemoteAssistLocalData)remoteAssistAdapter.getItem(position);
            if(mRemoteAssistLocalData == null)return ;
            AppLogger.logDebug(logTag, "position : " + position + " , mRemoteAssistLocalData : " + mRemoteAssistLocalData);
            RemoteAssistManager.peekInstance().showLocalDialog(this,mRemoteAssistLocalData,username);
        }
    }

    /**
     * Closes the page when the event count equals the value this page passed to setMode in
     * initView.
     */
    public void onEvent(Events.CountEvent event){
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent : " + event.getCount());
        if(event.getCount() == 300) {
            finish();
        }
    }

    public void onEvent(Events.CodeEvent event){
        // Any code value triggers a retry, but only while canRefreshStatus is still set from a
        // failure.
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightEvent : " + event.getCode() + " , canRefreshRemoteAssistStatus : " + canRefreshStatus);
        if(canRefreshStatus) {
            requestRemoteStatus();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired: it resumes here and pauses in onPause.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy() {
        // Stops the background looper thread started in initView. Listener removal happens in
        // finish, not here.
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // After super.finish, the listeners are removed with the same class-name key used in
        // initView, so manager and data-center callbacks stop reaching this page.
        super.finish();
        RemoteAssistManager.getMessageForCode(0);
        RemoteAssistManager.peekInstance().unregisterListener(RemoteAssistActivity.class.getSimpleName());
        RemoteAssistDataCenter.peekInstance().removeDataChangeListener(RemoteAssistActivity.class.getSimpleName());
        RemoteAssistDataCenter.peekInstance().removeOfflineListener(RemoteAssistActivity.class.getSimpleName());
    }
}

/*
 * Shows one saved qutu: its cover sized to the screen width, a play button that opens the player,
 * and a grid of share targets. Each onResume reloads the current qutu from the QutuControl
 * singleton, copies the control's photo list into its description and saves it, so edits show on
 * return. A code event of 43 opens a bottom sheet to edit, delete or cancel. Deleting removes the
 * record, posts its key and closes the screen. Tapping a share target requests a share link from
 * the server and passes it, with the cover file and name, to the platform share helper.
 */
package com.zallato.gallery.activity.qutu;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.adapter.ShareAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.netdata.NetQutuData;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.entity.qutu.ShareInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.PostFunnyRequest;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.view.QutuSurfaceView;
import com.umeng.analytics.MobclickAgent;

public class QutuOneActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Refreshed on every onResume; the share callback reads it when the response arrives, not when
     * the tap happened.
     */
    private Qutu currentQutu;

    MyActionbar actionbar;

    ImageView cover;

    GridView shareGrid;

    View play;

    private ShareAdapter shareAdapter;
    private BottomDialog optionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and reused for every options sheet.
        optionsDialog = new BottomDialog(this);

        shareAdapter = new ShareAdapter();
    }

    void afterViews() {
        AppLogger.logDebug("QutuOneActivity:", "afterViews");
        // afterViews runs during onCreate, before onResume fills in the title and cover.
        play.setOnClickListener(this);
        shareGrid.setAdapter(shareAdapter);
        shareGrid.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug("QutuOneActivity:", "onResume：size:" +
                QutuControl.getInstance().getPhotos().size());
        MobclickAgent.onResume(this);

        currentQutu = QutuControl.getInstance().getQutu();
        // The control's current photos overwrite the description's images before the description
        // is saved.
        currentQutu.describe.setImages(QutuControl.getInstance().getPhotos());
        QutuControl.getInstance().saveDescribe();

        actionbar.setMode(43, currentQutu.describe.custom_name);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                cover.getLayoutParams();
        layoutParams.width = GalleryApplication.screenWidth;
        // The height is the width divided by the design ratio, truncated; for example, a width of
        // 1080 and a ratio of 1.5 give a cover 720 high.
        layoutParams.height = (int) (GalleryApplication.screenWidth / QutuSurfaceView.DESIGN_RATIO);
        // When the cover file is not on disk, a loading drawable is set as the background and no
        // image is loaded.
        if (QutuUtil.hasUserFile(currentQutu.coverData.digest)) {
            ImageLoader.getInstance().displayImage("file://" +
                            QutuUtil.userFile(currentQutu.coverData.digest),
                    cover, ImageLoaderHelper.getPlaceholderOptions());
        } else {
            cover.setBackgroundResource(R.drawable.ic_loading);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug("QutuOneActivity:", "onPause");
        MobclickAgent.onPause(this);
    }

    public void onEvent(Events.CountEvent event) {
        if (event.getCount() == 43) {
            finish();
        }
    }

    public void onEvent(Events.CodeEvent event) {
        if (event.getCode() == 43) {
            // A fresh options view is inflated for each event, and all three buttons are routed to
            // onClick.
            View optionsView = LayoutInflater.from(this).inflate(R.layout.dlg_qutu_one,
                    null, false);
            optionsView.findViewById(R.id.edit).setOnClickListener(this);
            optionsView.findViewById(R.id.delete).setOnClickListener(this);
            optionsView.findViewById(R.id.cancel).setOnClickListener(this);
            optionsDialog.showView(optionsView);
        }
    }

    public void onEvent(Events.ExitEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_surface:
            case R.id.play:
                openPlayer();
                break;
            case R.id.edit:
                optionsDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(QutuOneActivity.this, QutuEditActivity_.class);
                startActivity(intent);
                break;
            case R.id.delete:
                optionsDialog.dismiss();
                // The deleted key is posted on the default bus before the screen closes.
                QutuDatabase.deleteQutu(currentQutu.key);
                EventBus.getDefault().post(new Events.TagEvent(currentQutu.key));
                finish();
                break;
            case R.id.cancel:
                optionsDialog.dismiss();
                break;
        }
    }

    private void openPlayer() {
        Intent intent = new Intent();
        intent.setClass(this, QutuPlayActivity_.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading dialog stays up until the request succeeds or fails; both paths dismiss it.
        loadingDialog.show();
        // Captured as final so the callback shares to the platform that was tapped.
        final ShareInfo shareInfo = (ShareInfo) shareAdapter.getItem(position);
        PostFunnyRequest request = new PostFunnyRequest("share");
        GalleryApplication.getInstance2().getSpiceManager().execute(request,
                new RequestListener<NetQutuData>() {

                    @Override
                    public void onRequestSuccess(NetQutuData qutuData) {
                        handleShareResponse(qutuData);
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        AppLogger.logDebug("QutuOneActivity:",
                                "onRequestFailure:" + spiceException);
                        GalleryApplication.getInstance2().showToast(R.string.qutu_get_share_path_err);
                        loadingDialog.dismiss();
                    }

                    public void handleShareResponse(NetQutuData netQutuData) {
                        AppLogger.logDebug("QutuOneActivity:",
                                "onRequestSuccess:" + netQutuData);
                        loadingDialog.dismiss();
                        // Shares the cover file path, the custom name and the server-returned URL
                        // to the chosen platform.
                        AppUtil.shareContent(QutuOneActivity.this, shareInfo.platform,
                                QutuUtil.userFile(currentQutu.coverData.digest).toString(), currentQutu.describe.custom_name,
                                netQutuData.data.getShareUrl());
                    }
                });
    }
}

/*
 * Lists uploads from the shared upload service and lets the user remove entries in status 2 or 3
 * with a long press. onCreate fills uploadList with each service entry whose uploadStatus is not 0
 * and hands it to the adapter. initViews sets the title and the list once the views are bound. The
 * upload event handlers reload that list, copy the event's status and progress onto the row with
 * the same mIndex, and recompute the title, which closes the screen once countByStatus(1) reaches
 * 0.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.UploadAdapter;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.view.BottomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传列表
 */
public class UploadActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    MyActionbar actionBar;
    ListView listView;

    private UploadAdapter adapter;
    /**
     * Set by the delete dialog when an entry was removed, and cleared before the refresh it
     * triggers.
     */
    private boolean needsRefresh;
    private UploadStatusInfo selectedInfo;

    private BottomDialog dialog;
    /**
     * The adapter is built on this object, and loadUploadList clears and refills it rather than
     * replacing it.
     */
    private List<UploadStatusInfo> uploadList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        loadUploadList();
        adapter = new UploadAdapter(uploadList);
        dialog = new BottomDialog(this);
    }

    void initViews() {
        updateTitle();
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
    }

    public void onEventMainThread(com.zallato.gallery.event.Events.UploadJsonEvent event) {
        AppLogger.logDebug("UploadActivity:", "onEvent:SucUploadFileEvent:" + event.getName());
        refresh(event.getUploadStatus());
    }

    public void onEventMainThread(com.zallato.gallery.event.Events.UploadInfoEvent event) {
        AppLogger.logDebug("UploadActivity:", "onEvent:UploadPhotoProgressEvent:" + event.getUploadStatus().mIndex);
        refresh(event.getUploadStatus());
    }

    public void onEventMainThread(com.zallato.gallery.event.Events.PushMomentEvent event) {
        AppLogger.logDebug("UploadActivity:", "onEvent:SucUploadMomentEvent:");
    }

    public void onEventMainThread(com.zallato.gallery.event.Events.UploadStatusEvent event) {
        AppLogger.logDebug("UploadActivity:", "onEvent:UploadPhotoPrepareEvent:");
        // Only a status with no mUploadInfo refreshes; refresh(null) reloads and redraws without
        // changing any row's progress.
        if (event.getUploadStatus().mUploadInfo == null) {
            refresh(null);
        }
    }

    public void onEventMainThread(com.zallato.gallery.event.Events.UploadEndEvent event) {
        AppLogger.logDebug("UploadActivity:", "onEvent:FailNetUploadPhotoEvent:" + event.getUploadStatus());
        // Only media types 0, 1, 2 and 5 reload the list and update the row; other types are
        // ignored, and the title is not recomputed on this path.
        switch (event.getUploadStatus().mUploadInfo.mUploadMediaType){
            case 0:
            case 1:
            case 2:
            case 5:
                UploadStatusInfo statusInfo = event.getUploadStatus();
                loadUploadList();
                updateItem(statusInfo);
                break;
        }


    }

    private void loadUploadList() {
        List<UploadStatusInfo> originList = AppManager.getInstance(this).getUploadService().getUploadStatusList();
        uploadList.clear();
        for (UploadStatusInfo info : originList) {
            if (info.uploadStatus != 0) {
                uploadList.add(info);
            }
        }
    }

    /**
     * Matching is on mIndex and stops at the first hit; a null argument or an index not in the
     * list changes no row, yet the adapter is still notified.
     */
    private void updateItem(UploadStatusInfo uploadStatus) {
        if (uploadStatus != null) {
            for (UploadStatusInfo info : uploadList) {
                if (info.mIndex == uploadStatus.mIndex) {
                    info.uploadStatus = uploadStatus.uploadStatus;
                    info.setProgress(uploadStatus.getProgress());
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        // Example: 2 entries in status 1 and 5 in status 2 give title arguments 3 and 5; with none
        // in status 1 the screen finishes.
        int unfinished = AppManager.getInstance(this).getUploadService().countByStatus(1);
        int total = AppManager.getInstance(this).getUploadService().countByStatus(2);
        actionBar.setMode(31,
                getString(R.string.upload_page_title, total - unfinished, total));

        if (unfinished == 0) {
            finish();
        }
    }

    /**
     * The reload must come before updateItem, which searches the freshly loaded uploadList for the
     * row to update.
     */
    void refresh(UploadStatusInfo info) {
        loadUploadList();
        updateItem(info);
        updateTitle();
    }


    public void onEvent(Events.CountEvent event) {
        // 31 is the mode passed to actionBar.setMode in updateTitle.
        if (event.getCount() == 31) {
            finish();
        }
    }

    /**
     * 长按删除
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedInfo = (UploadStatusInfo) parent.getItemAtPosition(position);
        if (selectedInfo != null) {
            View dlgView = LayoutInflater
                    .from(GalleryApplication.getAppContext())
                    .inflate(R.layout.dlg_del_confirm, null);
            dlgView.findViewById(R.id.confirm).setOnClickListener(dialogClickListener);
            dlgView.findViewById(R.id.cancel).setOnClickListener(dialogClickListener);
            dialog.showView(dlgView);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLogger.logDebug("UploadActivity:", selectedInfo + "");
            switch (v.getId()) {
                case R.id.confirm:
                    // Deletion works on the service's status list, not on uploadList: status 2 and
                    // 3 entries are removed and flag a refresh, status 0 only shows a toast, and
                    // other statuses are left alone.
                    List<UploadStatusInfo> infoList = AppManager.getInstance(UploadActivity.this).getUploadService().getUploadStatusList();
                    for (UploadStatusInfo info : infoList) {
                        if (selectedInfo.mIndex == info.mIndex) {
                            switch (info.uploadStatus) {
                                case 2:
                                case 3:
                                    // The break after this switch leaves the loop right after the
                                    // removal, so the for-each never advances over the modified
                                    // list.
                                    infoList.remove(info);
                                    needsRefresh = true;
                                    break;
                                case 0:
                                    GalleryApplication.getInstance2().showToast(R.string.moment_upload_suc_already);
                                    break;
                            }
                            break;
                        }
                    }
                    break;
            }
            dialog.dismiss();
            // The flag is reset first so that a later click that removes nothing does not refresh
            // again; selectedInfo is then announced in an UploadStartEvent.
            if (needsRefresh) {
                needsRefresh = false;
                refresh(null);
                de.greenrobot.event.EventBus.getDefault().post(new Events.UploadStartEvent(selectedInfo));
            }
        }
    };

}

/*
 * Shows the remote module's current and latest version with its release note and lets the user
 * start an upgrade, enabling or disabling the bottom button by upgrade status. Status arrives
 * three ways: the static RemoteAssistManager.lastCode, read once during setup; PositionEvent,
 * which carries a code; and the sync listener callbacks. The listener is registered under this
 * class's simple name, which is the same key passed with the upgrade request and removed in
 * finish. Confirming the dialog marks the stored upgrade info as enabled, saves it, and sends a
 * "versioncode" request with update=true and the signed-in username.
 */
package com.zallato.gallery.activity.remote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;

public class RemoteAssistUpgradeActivity extends BaseActivity
        implements View.OnClickListener, RemoteAssistManager.RemoteAssistSyncListener {

    private static final String TAG = RemoteAssistUpgradeActivity.class.getSimpleName();

    private TextView currentVersionView, latestVersionView, releaseNoteView, statusView;
    private ImageView upgradeButton;
    private View bottomButton;
    private RemoteAssistOriData.Upgrade upgradeInfo;
    /**
     * Read from the static username when the activity object is constructed.
     */
    private String moduleId = RemoteAssistActivity.username;
    private MyActionbar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        setContentView(R.layout.activity_upgrade_remote_assist);

        // initViews reads upgradeInfo's version fields, so loading must come first.
        loadUpgradeInfo();

        initViews();

    }

    private void loadUpgradeInfo() {
        upgradeInfo = RemoteAssistDataCenter.peekInstance().loadUpgrade();
    }

    private void initViews() {
        actionBar = (MyActionbar) findViewById(R.id.actionbar);
        actionBar.setMode(40, getString(R.string.remote_assist_inner_page_upgrade));
        currentVersionView = (TextView) findViewById(R.id.current_version);
        latestVersionView = (TextView) findViewById(R.id.latest_version);
        releaseNoteView = (TextView) findViewById(R.id.release_note);
        upgradeButton = (ImageView) findViewById(R.id.go_upgrade);
        statusView = (TextView) findViewById(R.id.upgrade_status);
        bottomButton = findViewById(R.id.ll_upgrade);
        bottomButton.setOnClickListener(this);
        // Applies the last status the manager recorded, so a reopened page shows an upgrade that
        // is already under way. The call needs statusView and bottomButton, which are assigned
        // just above.
        updateButtonByStatusCode(RemoteAssistManager.lastCode);


        currentVersionView.setText(getString(R.string.cmd_version_name_count, upgradeInfo.currentVersion));
        latestVersionView.setText(getString(R.string.cmd_version_name_count, upgradeInfo.latestVersion) + getString(R.string.cmd_version_content));
        // A null or empty note shows as an empty string.
        releaseNoteView.setText(TextUtils.isEmpty(upgradeInfo.releaseNote) ? "" : upgradeInfo.releaseNote);

        // This key must match the one removed in finish and the first argument of sendRequest in
        // onClick.
        RemoteAssistManager.peekInstance().registerListener(RemoteAssistUpgradeActivity.class.getSimpleName(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_upgrade:

                new CommonDialog.Builder(context).setMessageRes(R.string.cmd_version_upgrade_confirm)
                        .setPositiveButtonRes(R.string.dlg_del_comment_btn_positiveButton, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                upgradeInfo.upgrade_enabled = true;
                                RemoteAssistDataCenter.peekInstance().saveUpgrade(upgradeInfo);
                                // The first argument is the same simple-name key the listener was
                                // registered under in initViews.
                                RemoteAssistManager.peekInstance().sendRequest(RemoteAssistUpgradeActivity.class.getSimpleName(), moduleId, "com.songshuyun.pad.remote", "versioncode", "update=true&username=" + GalleryApplication.getUsername());
                            }
                        }).setNegativeButtonRes(R.string.dlg_del_comment_btn_negativeButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create(R.layout.dlg_msg_with_2btn).show();

                break;
        }
    }

    public void onEvent(Events.CountEvent event) {

        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent : " + event.getCount());
        if (event.getCount() == 40) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit through finish, including the action bar back event, removes the key
        // registered in initViews.
        RemoteAssistManager.peekInstance().unregisterListener(RemoteAssistUpgradeActivity.class.getSimpleName());
    }

    @Override
    public void onSuccess() {
        // Success keeps the button disabled (mode 1) and shows the message for code 1000; only
        // failure, with mode 0, makes it clickable again.
        setBottomButtonMode(1, RemoteAssistManager.getMessageForCode(1000));
    }

    @Override
    public void onFailure() {
        setBottomButtonMode(0, RemoteAssistManager.getMessageForCode(0));
    }

    @Override
    public void onProcessing() {
        setBottomButtonMode(1, RemoteAssistManager.getMessageForCode(1));
    }

    public void onEvent(Events.PositionEvent event) {
        // Here the event's position carries a status code, which is handled exactly like lastCode.
        AppLogger.logDebug(TAG, "onEvent : ContactVersionActivity : RemoteUpdateStatusCodeEvent : " + event.getPosition());
        updateButtonByStatusCode(event.getPosition());
    }

    private void updateButtonByStatusCode(int code) {

        AppLogger.logDebug(TAG, "setBottomButtonViewByCode : statusCode : " + code);

        switch (code) {
            // Status codes after which an upgrade may be started again
            case 0:
            case 1001:
            case 1003:
            case 1004:
            case 1007:
            case 1009:
            case 1010:
            case 1012:
            case 1100:
                // Mode 0 makes the button clickable. Any other code, such as 1 or 1000, falls to
                // the default branch and disables it with mode 1.
                setBottomButtonMode(0, RemoteAssistManager.getMessageForCode(code));
                break;
            default:
                setBottomButtonMode(1, RemoteAssistManager.getMessageForCode(code));
                break;
        }
    }

    private void setBottomButtonMode(int mode, String msg) {
        AppLogger.logDebug(TAG, "setBottomButtonViewByMode : mode_bottom : " + mode + " , msg : " + msg);
        statusView.setText(msg);

        // Only modes 0 and 1 change clickability. Any other mode updates the text and leaves the
        // button as it was.
        switch (mode) {
            case 0:
                bottomButton.setClickable(true);
                break;
            case 1:
                bottomButton.setClickable(false);
                break;
        }
    }
}

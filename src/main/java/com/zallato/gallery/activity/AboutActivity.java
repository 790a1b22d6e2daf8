/*
 * Shows the About screen: a version line built from the app version name and the UMENG_CHANNEL
 * manifest value, plus FAQ, feedback and update-check rows that all report to onClick. setupViews
 * dereferences the view fields, so it must run after they are bound. Its listener uses
 * confirmDialog, which onCreate creates first. A check-update click calls UmengUpdateAgent.update,
 * and the listener receives the result. The listener then shows the agent's dialog, a toast, or a
 * confirm view whose buttons come back to onClick. A CountEvent of 25 closes the screen.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * About screen with the version line, FAQ, feedback and update-check rows. Update results arrive
 * through the listener made in setupViews, which is in force whenever the screen is resumed.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName() + ":";

    MyActionbar actionbar;
    AppRow feedbackRow, aboutRow, checkUpdateRow;
    TextView versionText;

    AppRow faqRow;
    
    private BottomDialog confirmDialog;

    /**
     * Kept so that onResume can give the same listener back to the agent after onPause cleared it.
     * It is assigned in setupViews, which the binding subclass runs during onCreate, before the
     * first onResume.
     */
    private UmengUpdateListener updateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        // Created in onCreate, before any update check can run, because the listener's status-2
        // branch shows its confirm view in this dialog.
        confirmDialog = new BottomDialog(this);
    }

    void setupViews() {
        // Mode 25 is also the count that onEvent(CountEvent) compares against to finish this
        // screen.
        actionbar.setMode(25, getString(R.string.about));

        // The channel read from manifest meta-data fills the second argument of about_version,
        // after the version name.
        String currentChannal = AppUtil.getMetaDataString("UMENG_CHANNEL");
        versionText.setText(getString(R.string.about_version, AppUtil.getAppVersionName(this), currentChannal));

        faqRow.setOnClickListener(this);
        
        checkUpdateRow.setOnClickListener(this);
        // Automatic popup is off, so the listener below decides what each result shows.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.setUpdateListener(updateListener = new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                AppLogger.logDebug(TAG, "updateStatus:" + updateStatus + ":updateInfo:" + updateInfo);
                // Statuses outside 0 to 3 reach only the log line above and show nothing.
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1: // has no update
                        GalleryApplication.getInstance2().showToast(R.string.app_upgrade_no_update);
                        break;
                    case 2: // none wifi
                        // A new confirm view is inflated for each status-2 result. Its confirm and
                        // cancel buttons go to this activity's onClick under R.id.confirm and
                        // R.id.cancel.
                        View view = LayoutInflater.from(context).inflate(R.layout.dlg_confirm, null);
                        ((TextView) view.findViewById(R.id.title)).setText(R.string.upgrade_no_wifi);
                        view.findViewById(R.id.confirm).setOnClickListener(AboutActivity.this);
                        view.findViewById(R.id.cancel).setOnClickListener(AboutActivity.this);
                        confirmDialog.showView(view);
                        break;
                    case 3: // time out
                        GalleryApplication.getInstance2().showToast(R.string.app_upgrade_timeout);
                        break;
                }
            }
        });

        feedbackRow.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUpdateAgent.setUpdateListener(updateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is set on the agent class, not on this instance. Clearing it keeps
        // callbacks from reaching a paused activity; onResume sets it again.
        UmengUpdateAgent.setUpdateListener(null);
    }

    /**
     * Counts other than 25 are ignored.
     */
    public void onEvent(Events.CountEvent event) {
        if (event.getCount() == 25) {
            AppLogger.logDebug(TAG, "退出关于");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_check_update:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05069");
                UmengUpdateAgent.update(this);
                break;
            case R.id.action_faq:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05070");
                startActivity(new Intent(context, HelpInAboutActivity_.class));
                break;
            case R.id.action_feedback:
                startActivity(new Intent(context, FeedBackActivity_.class));
                break;
            case R.id.confirm:
                // Reached from the status-2 confirm view once the user agrees, so forceUpdate runs
                // here instead of update. Both confirm and cancel dismiss the dialog.
                UmengUpdateAgent.forceUpdate(this);
                confirmDialog.dismiss();
                break;
            case R.id.cancel:
                AppLogger.logDebug(TAG, "cancel");
                confirmDialog.dismiss();
                break;
        }
    }
}

/*
 * Base activity that BindActivity and BindInputActivity extend for shared setup. onCreate stores
 * the activity as context, builds a ProgressDialog, reads two pixel dimensions into static fields
 * and registers the activity with the default EventBus; onDestroy unregisters it. onResume and
 * onPause write true and false to one shared preference flag, which marks whether an activity of
 * the app is in the foreground. One Toast per activity is reused by the toast helpers, and the
 * showMessage methods and showStatusCode route through them. A SimpleEvent from the bus opens a
 * single re-login dialog whose OK button logs out, opens EntryActivity_, posts a ResetEvent and
 * finishes.
 */
package com.zallato.gallery.activity;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.ApiService;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AudioPlayer;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.widget.ProgressDialog;

public abstract class BaseActivity extends ActionBarActivity {
    
    private static final String logTag = BaseActivity.class.getSimpleName() + ":";
    
    /**
     * Assigned by subclasses such as BindActivity_ before this class's onCreate runs.
     */
    protected ApiService service;
    
    protected static String lastMessage;
    /**
     * Created by the first showToast call and reused after that, so a new message replaces the
     * text of the toast already on screen instead of queuing another one.
     */
    protected Toast toast;
    protected boolean visible;
    
    protected Context context;
    /**
     * Built in onCreate. Subclasses show it before dispatching a request and dismiss it when a
     * result event arrives.
     */
    protected ProgressDialog loadingDialog;
    
    /**
     * Static, so each activity's onCreate overwrites both fields with the same resource values.
     */
    protected static int contentPadding, gridIconSpacing;
    
    public AudioPlayer.PlayListener listener = new AudioPlayer.PlayListener() {
        @Override
        public void onPlayStart(String url) {
            
        }
        
        @Override
        public void onPlayComplete(String url) {
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(logTag, "BaseActivity : onCreate");
        super.onCreate(savedInstanceState);
        // Set before the dialog is built and before any toast helper can run, because both need a
        // Context.
        context = this;
        loadingDialog = new ProgressDialog(context);
        // getDimension returns float pixels. Adding 0.5 and then casting rounds to the nearest
        // pixel, so 15.6 becomes 16 and 15.4 becomes 15.
        contentPadding = (int) (getResources().getDimension(R.dimen.content_padding) + 0.5f);
        gridIconSpacing = (int) (getResources().getDimension(R.dimen.grid_icon_spacing) + 0.5f);
        // 事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug(logTag, "BaseActivity : onPause");
        // commit writes synchronously, so the flag is already false when onPause returns. onResume
        // sets it back to true.
        GalleryApplication.preferences.edit().putBoolean(
                "bundle_value_can_user_see_the_app", false).commit();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug(logTag, "BaseActivity : onResume");
        GalleryApplication.preferences.edit().putBoolean(
                "bundle_value_can_user_see_the_app", true).commit();
    }
    
    @Override
    protected void onDestroy() {
        AppLogger.logDebug(logTag, "BaseActivity : onDestroy");
        super.onDestroy();
        // 注销事件监听
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The duration is reset to short on each reuse. A fast second call updates the visible toast
     * instead of stacking another one.
     */
    protected void showToast(String message) {
        if (toast != null) {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * Works like the String overload, but resolves the resource id through getString first.
     */
    protected void showToast(int messageId) {
        if (toast != null) {
            toast.setText(getString(messageId));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast = Toast.makeText(context, getString(messageId), Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    // 以下由 AA 的 _ 子类覆盖(转到主线程)
    public void showMessage(String message) {
        showToast(message);
    }
    
    public void showMessageRes(int messageId) {
        showToast(messageId);
    }
    
    public void showStatusCode(int statusCode) {
        // ErrorMessages turns the status code into a string, which is then shown through the
        // String toast.
        showToast(ErrorMessages.getMessage(statusCode));
    }
    
    public void onActionbarClick(int code) {
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the back key. The item still falls through to super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Package-private. It is created on the first SimpleEvent and kept for the life of the
     * activity.
     */
    CommonDialog reloginDialog;
    
    /**
     * The dialog is built once and reused. The isShowing check keeps repeated re-login events from
     * stacking copies.
     */
    public void onEvent(Events.SimpleEvent event) {
        if (reloginDialog == null) {
            reloginDialog = new CommonDialog.Builder(context)
                    .setMessageRes(R.string.dlg_re_login)
                    .setPositiveButtonRes(R.string.txt_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 转到登录Activity
                            GalleryApplication.logout();
                            // Order matters here: the session is logged out before EntryActivity_
                            // starts, then ResetEvent goes out to bus subscribers, and only then
                            // does this activity finish.
                            AppUtil2.startActivity(BaseActivity.this,
                                            EntryActivity_.class);
                            EventBus.getDefault().post(new Events.ResetEvent());
                            BaseActivity.this.finish();
                        }
                    }).setNegativeButton(null, null)
                    .create(R.layout.dlg_msg_with_btn);
        }
        if (!reloginDialog.isShowing()) {
            reloginDialog.show();
        }
    }
    
}

/*
 * A pass-through screen: each time it resumes, it starts the activity class carried in the intent
 * extra and finishes itself, while its event callbacks only close the loading dialog and show any
 * message text.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.umeng.analytics.MobclickAgent;

/**
 * 在onResume()生命周期函数中通过startTargetActivity()跳转到目标Activity
 */
public class ForwardActivity extends BaseActivity{
    private static final String TAG = ForwardActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     *  前往目标Activity的逻辑：
     *  从Intent中获取将要跳到的Activity，启动它，然后关闭自身
     */
    private void startTargetActivity() {
        // A missing extra yields null, which is handed on to AppUtil2.startActivity unchanged.
        Class<?> targetActivityClass = (Class<?>) getIntent().getSerializableExtra("bundle_key_target_activity");

        AppUtil2.startActivity(context, targetActivityClass, null);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTargetActivity();
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }

    /**
     * 收到事件{@link com.zallato.gallery.event.Events.StatusTargetEvent}时只关闭加载界面
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        // TextUtils.isEmpty covers both null and empty text, so neither one produces a message.
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }
}

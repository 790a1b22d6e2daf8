/*
 * Lets the user enter an equipment number and send a bind request, with a web page shown below the
 * form. initViews configures the bound views. bindDevice stores the entered number for next time
 * and dispatches the request. Event callbacks close the screen or dismiss the loading dialog and
 * show messages, and the back key first steps back through the page's history.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.github.yoojia.fireeye.StaticPattern;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

public class StartEquipmentActivity extends BaseActivity{
	private static final String TAG = StartEquipmentActivity.class.getSimpleName() + ":";

	MyActionbar actionBar;
	View formView;
	EditText equipNumberInput;
	WebView webView;
	/**
	 * Validator set to require the number field to be present and not blank.
	 */
	private com.github.yoojia.fireeye.FireEye inputValidator ;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppUtil.applyDefaultStatusBar(this);
    }

	void initViews() {
		actionBar.setMode(10, getString(R.string.device_title));
		inputValidator = new com.github.yoojia.fireeye.FireEye(this);
		inputValidator.add(equipNumberInput,StaticPattern.Required,StaticPattern.NotBlank);
		((LinearLayout.LayoutParams)formView.getLayoutParams()).height = GalleryApplication.screenHeight/5;
		// Prefills the last number submitted, or leaves the field empty.
		equipNumberInput.setText(GalleryApplication.preferences.getString("pref_key_previous", ""));
		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                view.loadUrl(url);
                // Loading the URL here and returning true keeps clicked links inside this view.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load failures go to the shared error display with the WebView's description.
                ErrorMessages.showError(new NetStatus(10, description));
            }
        });
        webView.loadUrl("http://www.photoframe.example");
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming long presses suppresses the WebView's default long-press handling.
                return true;
            }
        });
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; the key reaches the superclass only when there is no
        // history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume(){
    	super.onResume();
    	MobclickAgent.onResume(context);
    }
    @Override
    protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(context);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Zoom controls are turned off and the view hidden first; destroy waits for the
        // zoom-controls timeout, which is logged here.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setVisibility(View.GONE);
        long time = ViewConfiguration.getZoomControlsTimeout();
        AppLogger.logDebug(TAG, " bind device : webView zoom time out = " + time);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        }, time);
    }
    @Override
    public void finish(){
        ((ViewGroup)getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

	void bindDevice() {
		String str = equipNumberInput.getEditableText().toString();
		// An empty field shows a toast and sends nothing.
		if(TextUtils.isEmpty(str)){
			GalleryApplication.getInstance2().showToast(R.string.check_notnull);
			return;
		}
		GalleryApplication.preferences.edit().putString("pref_key_previous", str).commit();
		// Hands the number to AppManager as a request command; this method does not wait for a
		// result.
		AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request" ,new ApplyUserToFriendRequest(StartEquipmentActivity.class, str,1)));
	}

	/**
	 * This event and IndexEvent both show the bind-device message and close the screen.
	 */
	public void onEvent(Events.BackEvent event) {
		AppLogger.logDebug(TAG, "onEvent:ApplyBindDeviceEvent:" + event);
		showMessage(getString(R.string.set_bind_device));
		finish();
	}
	public void onEvent(Events.IndexEvent event) {
		AppLogger.logDebug(TAG, "onEvent:SucApplyUserToFriendEvent:" + event);
		showMessage(getString(R.string.set_bind_device));
		finish();
	}

	public void onEvent(Events.CountEvent event) {
		AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
		// Count 10 closes this screen; other counts are ignored.
		if (event.getCount() == 10) {
			finish();
		}
	}

	public void onEvent(Events.StatusTargetEvent event) {
		loadingDialog.dismiss();
	}

	/**
	 * Closes the loading dialog and shows the event text unless it is null or empty.
	 */
	public void onEvent(Events.TextValueEvent event){
		loadingDialog.dismiss();
		AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
		if (!TextUtils.isEmpty(event.getText())) {
			showMessage(event.getText());
		}
	}
}

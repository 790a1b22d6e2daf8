/*
 * Shows the FAQ page in a WebView and keeps link navigation inside it. The back key and the
 * actionbar button step through the page history before finishing. initWebView runs once the views
 * are bound, and onDestroy hides the WebView but delays its destroy call by the zoom-controls
 * timeout.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.net.NetStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.ErrorMessages;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

public class HelpInAboutActivity extends BaseActivity {
	private static final String TAG = HelpInAboutActivity.class.getSimpleName() + ":";

	MyActionbar actionbar;

	/**
	 * Bound before initWebView runs; the key, event and destroy handlers all expect it to be set.
	 */
	WebView wv_faq;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.applyDefaultStatusBar(this);
	}

	void initWebView() {
		actionbar.setMode(27, getString(R.string.about_help));
		webSettings = wv_faq.getSettings();
		// A wide viewport with overview mode fits the page to the screen width, and built-in zoom
		// lets the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);

        wv_faq.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String uri) {
                view.loadUrl(uri);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Load errors are reported through ErrorMessages with the WebView's description
            	// text.
            	ErrorMessages.showError(new NetStatus(10, description));
            }

        });
        wv_faq.loadUrl(AppUtil.buildApiUrl("/faq"));
        
        wv_faq.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 屏蔽长按事件
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through page history first; only with no history left does the default key
		// handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_faq.canGoBack()) {
			wv_faq.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The zoom controls are switched off and the view hidden at once; only the destroy call
		// waits.
		wv_faq.getSettings().setBuiltInZoomControls(false);
		wv_faq.getSettings().setDisplayZoomControls(false);
        wv_faq.setVisibility(View.GONE);
        // destroy the WebView only after its zoom controls have timed out
        final long delayMillis = ViewConfiguration.getZoomControlsTimeout();
        AppLogger.logDebug(TAG, " help in about: webView zoom time out = " + delayMillis);
 		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler after the delay, once the activity's own onDestroy has
                // already returned.
                wv_faq.destroy();
            }
        }, delayMillis); 
	}

	@Override
	public void finish() {
		// detach all views from the window before finishing
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}

	public void onEvent(Events.CountEvent event) {
		AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
		switch (event.getCount()) {
		// 27 matches the id given to setMode. It behaves like the back key: history
		// first, then finish.
		case 27:
			if (wv_faq.canGoBack()) {
				wv_faq.goBack();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
}

/*
 * Launch screen that either shows a four-page guide on the first run of a new version or shows a
 * splash and routes the user onward. onCreate compares the stored version_code preference with the
 * app's version code, starts push registration and clears expired tokens; a subclass binds the
 * views and then calls updateLayout. A signed-in user, meaning non-empty authorization and
 * username and a nonzero account id, goes to HomeActivity_ through openHome, while others reach
 * EntryActivity_ after a two-second delayed message. routeOnLaunch stores the current version
 * code, so the guide shows once per version.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.zallato.gallery.R;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.fragment.GuideFragment;
import com.zallato.gallery.fragment.GuideFragmentGenerated;
import com.zallato.gallery.network.request.BindPushSSYRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.widget.pageindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName() + ":";
	View rootView;
	View guideView;
	View centerImage;

	boolean firstLaunch;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
	private HomePagerAdapter pagerAdapter;
	/**
	 * Message 1 opens EntryActivity_ and closes this screen; it is sent with a delay from
	 * updateLayout and cancelled in onBackPressed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					AppLogger.logDebug(TAG, "chooseAct:to:EntryActivity_");
					AppUtil2.startActivity(MainActivity.this, EntryActivity_.class);
					finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before a content view exists; this works because the
        // content view is set only after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		AppLogger.logDebug(TAG, "onCreate:" + AppUtil.buildApiUrl("???"));

		GalleryApplication.getInstance2().logScreenInfo();

		// Reads 0 when the key is absent, so a fresh install always counts as a first launch.
		final int vLast = GalleryApplication.preferences.getInt("version_code", 0);
		final int vCurrent = AppUtil.getAppVersionCode(this);
		// Example: stored 12 and current 13 gives true and the guide is shown; stored 13 and
		// current 13 gives false.
		firstLaunch = vLast < vCurrent;

		startPush();

		initStatistics();
	}

	void startPush() {
        String key;
        // The presence of a test file picks the test push key over the production key.
        if (FileUtil.isTestFileExists()) {
            key = getString(R.string.test_baidu_key);
        } else {
            key = getString(R.string.product_baidu_key);
        }
		AppLogger.logDebug(TAG, "api_key:" + key);
		PushManager.startWork(MainActivity.this,
				0,
				key);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppLogger.logDebug(TAG, "onResume");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05085");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	void updateLayout(){
		// The guide and the splash are exclusive: one is shown and the other is gone.
		if (firstLaunch) {
			guideView.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.GONE);

			viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
		} else {
			guideView.setVisibility(View.GONE);
			rootView.setVisibility(View.VISIBLE);

			// On that day the center image is hidden and a full background drawable replaces the
			// orange color.
			if (AppUtil.isMothersDay()) {
				centerImage.setVisibility(View.GONE);
				rootView.setBackgroundResource(R.drawable.motherday);
			} else {
				centerImage.setVisibility(View.VISIBLE);
				rootView.setBackgroundColor(getResources().getColor(R.color.ssy_orange));
			}
			// Same signed-in test as routeOnLaunch: all three values must be present, or the
			// delayed route to EntryActivity_ is used.
			if (!TextUtils.isEmpty(GalleryApplication.getAuthorization()) &&
					!TextUtils.isEmpty(GalleryApplication.getUsername()) &&
					GalleryApplication.getAccountId() != 0)
			{
				openHome();
				finish();
			}else {
                // Message 1 after 2000 ms, so the splash stays up for two seconds before the entry
                // screen opens.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops a pending message 1 so EntryActivity_ is not opened after the user has already
        // left with back.
        handler.removeMessages(1);
    }

    void initStatistics() {
        AppUtil.clearExpiredTokens();
    }

	/**
	 * Ends the guide: routes like the splash, then records the current version so firstLaunch is
	 * false on the next start.
	 */
	public void routeOnLaunch() {
		if (!TextUtils.isEmpty(GalleryApplication.getAuthorization()) &&
				!TextUtils.isEmpty(GalleryApplication.getUsername()) &&
				GalleryApplication.getAccountId() != 0)
			openHome();

		else
			AppUtil2.startActivity(this, EntryActivity_.class);
		// commit writes synchronously, so the version is saved before finish runs.
		GalleryApplication.preferences.edit().
				putInt("version_code", AppUtil.getAppVersionCode(this)).
				commit();
		finish();
	}

	private void openHome() {
		// Runs before the home screen opens on both the splash path and the guide path.
		CCPHelper.getInstance().ensureDeviceExist();
		AppLogger.logDebug(TAG, "chooseAct:to:HomeActivity_");

		final String push_userid = GalleryApplication.preferences.
				getString("pref_key_push_userid", "");

		// Re-sends the push binding only when both authorization and a saved push user id exist;
		// the channel id defaults to an empty string.
		if (!TextUtils.isEmpty(GalleryApplication.getAuthorization()) &&
				!TextUtils.isEmpty(push_userid))
		{
			AppManager.getInstance(MainActivity.this).dispatch(new AppManager.Cmd(
					"cmd_retrofit_spice_request", new BindPushSSYRequest(push_userid,
					GalleryApplication.preferences.getString("pref_key_push_channelid", ""))));
		}
		Bundle bundle = new Bundle();
		bundle.putString("bundle_key_username", GalleryApplication.getUsername());
		// The username goes in the bundle for the home screen; the caller is responsible for
		// finishing this activity.
		AppUtil2.startActivity(this, HomeActivity_.class, bundle);
	}

	class HomePagerAdapter extends FragmentPagerAdapter {

		public HomePagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment per call; its page index reaches it as the position argument.
			final GuideFragment fragment = new GuideFragmentGenerated();
			final Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed page count, so positions 0 to 3 are passed to getItem.
			return 4;
		}
	}
}

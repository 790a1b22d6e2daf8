/*
 * Login screen: reads a username and password, requests an OAuth2 token, then logs in with the
 * same credentials and passes the resulting Author to the shared login handler. The flow is a
 * chain of dispatched requests and events. A login click sends the token request, TokenEvent sends
 * the login request, and AuthorTargetEvent stores the name and nickname and finishes the screen.
 * Both events are acted on only when their target class equals this instance's runtime class,
 * which is the class sent with each request. Ten quick taps on the logo flip a test-file flag,
 * clear some stored settings and exit the process.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetOauth2TokenRequest;
import com.zallato.gallery.network.request.LoginUserRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

public class EntryActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = EntryActivity.class.getSimpleName()+ ":";

	/**
	 * Captured on the login click and reused when the token arrives, so login uses the credentials
	 * typed at click time, not whatever the fields hold later.
	 */
	private String username;
	private String password;

	EditText usernameEdit;
	EditText passwordEdit;
	Button registerButton;
	Button loginButton;
	Button lostPwdButton;
	ImageView iconView;

	/**
	 * Sliding window of the last ten logo tap times, oldest at index 0. It starts as zeros, so ten
	 * real taps are needed before it can trigger.
	 */
	private long[] clickTimes = new long[10];
	/**
	 * Time of the last toggle; it blocks a second toggle within two seconds of the first.
	 */
	private long lastToggleTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setStatusBarColor(this, R.color.content_bg);
	}

	public void onEvent(Events.StatusTargetEvent event) {
		AppLogger.logDebug(TAG, "onEvent:NetStatusEvent:" + event);
		loadingDialog.dismiss();
	}

	public void onEvent(Events.TextValueEvent event) {
		loadingDialog.dismiss();
		String message = event.getText();
		AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + message);
		if(!TextUtils.isEmpty(message)){
			showToast(message);		
		}
	}

	void initView() {
		loadingDialog.dismiss();

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        lostPwdButton.setOnClickListener(this);

        // Prefills the name of the last successful login, or an empty string when there has been
        // none.
        String username = GalleryApplication.preferences.getString("pref_key_previous_login_name", "");
        usernameEdit.setText(username);
		// The logo shows whether the test file is present.
		iconView.setImageResource(FileUtil.isTestFileExists()? R.drawable.ic_logo_test:R.drawable.ic_logo);

		iconView.setOnClickListener(this);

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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon:
				// ten clicks within two seconds toggle the test mode and exit
				System.arraycopy(clickTimes,1,clickTimes,0,clickTimes.length-1);
				long now = System.currentTimeMillis();
				clickTimes[9] = now;

				if((now - clickTimes[0] < 2*1000) && (now - lastToggleTime > 2*1000)){
					lastToggleTime = System.currentTimeMillis();
					if(FileUtil.isTestFileExists()){
						FileUtil.deleteTestFile();
					} else {
						FileUtil.createTestFile();
					}

					// These stored values are removed before the exit, so the next launch starts
					// without them.
					GalleryApplication.preferences.edit().remove("pref_key_sspush_ips").commit();

					GalleryApplication.preferences.edit().remove("pref_key_client_id").commit();
					GalleryApplication.preferences.edit().remove("pref_key_secret").commit();
					System.exit(0);
				}

				break;

			case R.id.login:
					this.username = usernameEdit.getText().toString();
					this.password = passwordEdit.getText().toString();
				
					// The combined prompt is checked first, so when both fields are empty the user
					// sees one message rather than the username prompt.
					if(TextUtils.isEmpty(password) && TextUtils.isEmpty(username)){
						GalleryApplication.getInstance2().showToast(R.string.entry_input_username_pwd);
					}else if(TextUtils.isEmpty(username)){
						GalleryApplication.getInstance2().showToast(R.string.entry_input_username);
					} else if(TextUtils.isEmpty(password)){
						GalleryApplication.getInstance2().showToast(R.string.entry_input_pwd);
					}else {

						loadingDialog.show();
						// getClass() tags the request with this screen's runtime class. The
						// TokenEvent and AuthorTargetEvent handlers below act only when the reply
						// carries the same class.
						AppManager.getInstance(context).dispatch(
								new AppManager.Cmd("cmd_retrofit_spice_request", new GetOauth2TokenRequest(getClass(), "password", username,password)));
					}
				
				break;
			case R.id.register:
				AppUtil2.startActivity(this, BindInputActivity_.class);
				break;
			case R.id.lost_pwd:
				AppUtil2.startActivity(this, LostInputActivity_.class);
				break;
			default:
				break;
		}
	}

	public void onEvent(Events.TokenEvent event) {
		if(getClass().equals(event.getTargetClass())){
			AppLogger.logDebug(TAG, "onEvent:SucGetOauth2TokenEvent:" + event);
			// The token is saved before the login request goes out.
			GalleryApplication.saveAuthorization(event.getToken());
			AppManager.getInstance(context).dispatch(
					new AppManager.Cmd("cmd_retrofit_spice_request", new LoginUserRequest(getClass(),username,password)));
		}
	}

	public void onEvent(Events.AuthorTargetEvent result) {
		if(getClass().equals(result.getTargetClass())){
			loadingDialog.dismiss();
			// The name is saved whenever a matching result arrives, even one with no author.
			GalleryApplication.preferences.edit().putString("pref_key_previous_login_name",username).commit();
			AppLogger.logDebug(TAG, "onEvent:SucLoginUserEvent:" + result);
			Author author = result.getAuthor();
		
			if (author!= null) {
				// The display name is stored URL-encoded. With a null author the dialog closes but
				// the screen stays open.
				GalleryApplication.preferences.edit().putString("pref_key_nickname", AppUtil2.urlEncode(author.getDisplay_name())).commit();
				AppLogger.logDebug(TAG, author.toString());
				finish();//leave login page
				AppUtil2.handleLogin(this, result.getAuthor());
			}
		}
	}
	
}

/*
 * Shows the settings screen for one contact taken from the intent: name, mobile or email, avatar,
 * media stats, an editable remark and two privacy switches. initContent runs once the views are
 * bound. It reads the author extra, restores the switches from per-contact preferences and asks
 * the server for friend info. Each onPause writes the switch states back to preferences and
 * dispatches an UpdateContactPrivacyRequest through AppManager. Remark edits, contact deletion and
 * server replies come back as onEvent callbacks, which update the shared author and privacy fields
 * or finish the screen.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.util2.DateUtils;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.UserPrivacy;
import com.zallato.gallery.entity.netdata.FriendInfoData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.DelContactRequest;
import com.zallato.gallery.network.request.GetFriendInfoRequest;
import com.zallato.gallery.network.request.UpdateContactPrivacyRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

public class FriendSettingActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FriendSettingActivity.class.getSimpleName() + ":";

	/**
	 * These view fields are assigned by FriendSettingActivity_ when the layout is set, just before
	 * initContent runs, so they are still null inside onCreate.
	 */
	AppRow action_remark, action_sight, action_in_sight;

	TextView name, username, last_upload, media_count;
	ImageView photo, video_call;

	Button delete;

	MyActionbar actionbar;

	View action_pics;

	/**
	 * Set from the intent extra in initContent; the preference keys, the requests and the click
	 * handlers all read its username, so none of them work before initContent.
	 */
	private Author author;
	/**
	 * Local privacy state: initContent loads the sight flags from preferences, IndexNameEvent sets
	 * the alias, and refreshPrivacyView renders it.
	 */
	private UserPrivacy privacy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.applyDefaultStatusBar(this);

		// Created here, before the subclass sets the layout and so before initContent writes the
		// stored flags into it.
		privacy = new UserPrivacy();
	}

	/**
	 * Only closes the loading dialog; the event's contents are not read.
	 */
	public void onEvent(Events.StatusTargetEvent event) {
		loadingDialog.dismiss();
	}

	/**
	 * An empty text only closes the dialog; any other text is also shown as a message.
	 */
	public void onEvent(Events.TextValueEvent event) {
		loadingDialog.dismiss();
		AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
		if (!TextUtils.isEmpty(event.getText())) {
			showMessage(event.getText());
		}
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

		// a checked row maps to 0, an unchecked one to 1
		int try_sight = action_sight.getCheckSS().isChecked() ? 0 : 1;
		int try_in_sight = action_in_sight.getCheckSS().isChecked() ? 0
				: 1;

		// Preferences and the server request are both written on every pause, whether or not a
		// switch actually changed.
		savePrivacyPrefs(UserPrivacy.isNoSight(try_sight), UserPrivacy.isNoInSight(try_in_sight));

		// updatePrivacy compares against the privacy values loaded in initContent, so saving the
		// preferences first has no effect on which analytics events fire.
		updatePrivacy(try_sight, try_in_sight);
	}

	void initContent() {
		Intent intent = getIntent();
		author = (Author) intent.getSerializableExtra("bundle_key_author");

		actionbar.setMode(8, getString(R.string.friend_title));
		delete.setOnClickListener(this);
		action_remark.setOnClickListener(this);
		action_pics.setOnClickListener(this);
		action_remark.getTextSS().setText(author.getDisplay_name());
		video_call.setOnClickListener(this);
		name.setText(author.getDisplay_name());

		if (TextUtils.isEmpty(author.getMobile()) && TextUtils.isEmpty(author.getEmail())) {
			username.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(author.getMobile())) {
			username.setText(author.getEmail());
		} else if (TextUtils.isEmpty(author.getEmail())) {
			username.setText(author.getMobile());
		} else {
			username.setText(author.getMobile());
		}

		if (!TextUtils.isEmpty(author.getAvatar())) {
			ImageLoader.getInstance().displayImage(author.getAvatar(), photo, ImageLoaderHelper.getDefaultOptions());
		}

		// A stored true maps to 0, and false or a missing key maps to 1. Keys are per contact:
		// username u1 reads pref_key_friend_sight:u1.
		privacy.setSight(GalleryApplication.preferences.getBoolean(
				"pref_key_friend_sight" + getPrefKeySuffix(), false) ? 0
				: 1);
		privacy.setIn_sight(GalleryApplication.preferences.getBoolean(
				"pref_key_friend_in_sight" + getPrefKeySuffix(), false) ? 0
				: 1);

		// The reply only fills the media labels; on failure nothing happens and the labels keep
		// their layout text.
		GalleryApplication.getInstance2().getSpiceManager()
				.execute(new GetFriendInfoRequest(author.getUsername()), new RequestListener<FriendInfoData>() {

					@Override
					public void onRequestFailure(SpiceException spiceException) {

					}

					@Override
					public void onRequestSuccess(FriendInfoData friendInfo) {
						AppLogger.logDebug(TAG, "onRequestSuccess:" + friendInfo);
						media_count.setText(getString(R.string.media_count, friendInfo.data.media_count));
						// With no media the last-upload label is left as it was, because no moment
						// time is formatted.
						if (friendInfo.data.media_count > 0) {
							last_upload.setText(getString(
									R.string.moment_late_time,
									DateUtils.formatRelativeTime(GalleryApplication.getAppContext(),
											friendInfo.data.latest_moment_at)));
						}
					}
				});

		// FriendSettingActivity_ posts this to its main handler, so the switches are actually set
		// after initContent has returned.
		refreshPrivacyView();
	}



	/**
	 * Analytics events fire only for flags that differ from the loaded privacy values. The update
	 * request itself is dispatched every time, as a command to AppManager.
	 */
	private void updatePrivacy(int sight, int in_sight) {
		if (sight != privacy.getSight()) {
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05044");
		}

		if (in_sight != privacy.getIn_sight()) {
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05045");
		}
		AppManager
				.getInstance(context)
				.dispatch(
						new AppManager.Cmd("cmd_retrofit_spice_request",
								new UpdateContactPrivacyRequest(author.getUsername(), sight, in_sight)));
	}

	/**
	 * Gives each contact its own preference keys, for example ":u1" for username u1.
	 */
	private String getPrefKeySuffix() {
		return ":" + author.getUsername();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_pics:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05043");
			Intent intent = new Intent();
			intent.setClass(this, FriendProfileActivity_.class);
			intent.putExtra("bundle_key_author", author);
			startActivity(intent);
			break;
		case R.id.video_call:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05040");
			// Types 0, 1, 2 and 4 broadcast a start-call intent with the author attached; 8 and 16
			// show a not-supported toast; any other type does nothing.
			switch (author.type) {
			case 0:
			case 1:
			case 2:
			case 4:
				sendBroadcast(new Intent("com.zallato.gallery.videocall.mgr.vc.start.call").putExtra("bundle_key_vc_friend",
						author));
				break;
			case 8:
			case 16:
				GalleryApplication.getInstance2().showToast(R.string.friend_call_not_support);
				break;
			default:
				break;
			}

			break;
		case R.id.action_remark:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05042");
			Intent renameInten = new Intent();
			renameInten.setClass(this, StringEditActivity_.class);
			renameInten.putExtra("bundle_key_string_updated", author.getDisplay_name());
			startActivityForResult(renameInten, 1);
			break;
		case R.id.delete:
			// The dialog's confirm and cancel buttons use this same listener, which is why they
			// appear as cases below.
			View layout = LayoutInflater.from(context).inflate(R.layout.dlg_del_confirm, null);
			layout.findViewById(R.id.confirm).setOnClickListener(this);
			layout.findViewById(R.id.cancel).setOnClickListener(this);
			PopupManager.getInstance().show(this, layout);
			break;
		// Only dispatches the delete request; the popup is left as is, and the screen closes later
		// on a SizeEvent.
		case R.id.confirm:
			AppManager.getInstance(context).dispatch(
					new AppManager.Cmd("cmd_retrofit_spice_request", new DelContactRequest(1,
							GalleryApplication.getUsername(), author.getUsername())));
			break;
		case R.id.cancel:
			PopupManager.getInstance().dismiss(this);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the remark edit started in onClick. The raw string is sent to the
		// server, while the row shows its URL-decoded form.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			String updateStr = data.getStringExtra("bundle_key_string_updated");
			AppLogger.logDebug(TAG, "updateStr:" + updateStr);
			if (!TextUtils.isEmpty(updateStr)) {
				action_remark.getTextSS().setText(AppUtil2.urlDecode(updateStr));
				AppManager.getInstance(context).dispatch(
						new AppManager.Cmd("cmd_retrofit_spice_request", new UpdateContactPrivacyRequest(author.getUsername(),
								updateStr)));
			}
		}
	}

	/**
	 * The remark row is overwritten only when an alias is set; otherwise the display name from
	 * initContent stays.
	 */
	void refreshPrivacyView() {
		if (!TextUtils.isEmpty(privacy.getAlias())) {
			action_remark.getTextSS().setText(AppUtil2.urlDecode(privacy.getAlias()));
		}
		action_sight.getCheckSS().setChecked(privacy.isNoSight());
		action_in_sight.getCheckSS().setChecked(privacy.isNoInSight());
	}

	/**
	 * Each flag is committed in its own synchronous edit.
	 */
	private void savePrivacyPrefs(boolean try_no_sight, boolean try_no_in_sight) {
		GalleryApplication.preferences.edit()
				.putBoolean("pref_key_friend_sight" + getPrefKeySuffix(), try_no_sight).commit();
		GalleryApplication.preferences
				.edit()
				.putBoolean("pref_key_friend_in_sight" + getPrefKeySuffix(), try_no_in_sight)
				.commit();
	}

	/**
	 * 8 is the id passed to setMode in initContent.
	 */
	public void onEvent(Events.CountEvent event) {
		AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
		switch (event.getCount()) {
		case 8:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Index 1 applies a new alias: it becomes the author's display name, the decoded title and the
	 * privacy alias, and refreshPrivacyView then shows it on the remark row. Any other index only
	 * refreshes the view.
	 */
	public void onEvent(Events.IndexNameEvent event) {
		AppLogger.logDebug(TAG, "onEvent:SucUpdateContactPrivacyEvent:" + event);
		switch (event.index) {
		case 1:
			author.setDisplay_name(event.getName());
			name.setText(AppUtil2.urlDecode(event.getName()));
			privacy.setAlias(event.getName());
			break;
		default:
			break;
		}

		refreshPrivacyView();
	}

	/**
	 * Closes the screen on any SizeEvent, whatever it carries.
	 */
	public void onEvent(Events.SizeEvent event) {
		AppLogger.logDebug(TAG, "onEvent:SucDelContactEvent:" + event);
		finish();
	}

}

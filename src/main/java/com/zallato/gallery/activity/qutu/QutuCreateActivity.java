/*
 * Lets the user pick which contacts receive the current qutu, shows its cover, and offers sharing
 * through a link. setupViews runs once the subclass has bound the views. It takes the qutu from
 * QutuControl, stores it, loads the cover, and starts a contacts fetch whose result comes back as
 * a ContactsEvent matched by cache key. The selection lives in selectedUsers, while a per-user
 * preference set remembers the contacts left unselected at the last send. A CodeEvent with code 48
 * submits: it writes that set, posts the selected usernames and closes the screen.
 */
package com.zallato.gallery.activity.qutu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.AuthorListAdapter;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.netdata.NetQutuData;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.ImageLoaderHelper;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.network.request.PostFunnyRequest;
import com.zallato.gallery.service.ApiService;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.view.QutuSurfaceView;
import com.zallato.gallery.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class QutuCreateActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "QutuCreateActivity:";

	ImageView coverView;
	View shareView;
	ListView groupsList;
	MyActionbar actionBar;
	ApiService requestManager;
	private Qutu qutu;
	private GetContactsByTypeRequest contactsRequest;
	private AuthorListAdapter contactsAdapter;

	/**
	 * Filled with the preselected contacts on load, toggled by item clicks, and posted as it
	 * stands on submit.
	 */
	private Vector<String> selectedUsers = new Vector<String>();// 用户发送漫时选中共享的用户

	/**
	 * All usernames in the latest contact list; on submit the selected ones are removed and the
	 * rest are saved as the excluded set.
	 */
	private Set<String> myContacts = new HashSet<String>();
	/**
	 * Excluded set read back from preferences; any contact whose username is in it starts
	 * unselected.
	 */
	private Set<String> sharedContacts = new HashSet<String>();

	/**
	 * The list the adapter shows; refreshContacts hands this same instance to the adapter.
	 */
	private List<Author> contacts = new ArrayList<Author>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built here because setupViews, reached from the subclass's setContentView after this
		// call returns, reads its cache key both to fetch the contacts and to match the returning
		// event.
		this.contactsRequest = new GetContactsByTypeRequest(GalleryApplication.getUsername(), 2);
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	void setupViews() {
		qutu = QutuControl.getInstance().getQutu();
		AppLogger.logDebug(TAG, "" + qutu);
		int coverWidth = GalleryApplication.screenWidth;
		// The height follows the design ratio from the width: for example, a 1080-pixel screen
		// with a ratio of 1.5 gives a 720-pixel cover.
		int coverHeight = (int) (GalleryApplication.screenWidth / QutuSurfaceView.DESIGN_RATIO);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
		params.width = coverWidth;
		params.height = coverHeight;
		coverView.setOnClickListener(this);
		shareView.setOnClickListener(this);
		// The qutu is saved and announced with a QutuSelectEvent each time the views are set up.
		QutuDatabase.saveQutu(qutu);
		loadCover(qutu.coverData);
		EventBus.getDefault().post(new Events.QutuSelectEvent(qutu));
		actionBar.setMode(48, getString(R.string.qutu_create_title));

		// Starts empty and is filled by refreshContacts once the contacts arrive.
		contactsAdapter = new AuthorListAdapter(context, new ArrayList<Author>(), 2, 1);
		groupsList.setAdapter(contactsAdapter);
		groupsList.setOnItemClickListener(itemClickListener);
		// The listener is keyed by the same cache key, and the result arrives as the ContactsEvent
		// handled below.
		requestManager.fetchContacts(contactsRequest, new GetContactsRequestListener(contactsRequest
				.getCacheKey()));
	}

	// 服务器获取用户列表成功返回
	public void onEvent(Events.ContactsEvent event) {
		AppLogger.logDebug(TAG, "event:SucGetContactsByTypeEvent:" + event.getTag());
		// Events from other requests carry other tags and are ignored; a null payload leaves the
		// current list untouched.
		if (contactsRequest.getCacheKey().equals(event.getTag())
				&& event.getContacts() != null) {
			// Clearing all three first means a repeated event rebuilds the state instead of
			// appending duplicates.
			contacts.clear();
			selectedUsers.clear();
			myContacts.clear();
			if (event.getContacts().getContacts().size() > 0) {
				AppLogger.logDebug(TAG, "onEvent : mAuthorSelected" + selectedUsers
						+ "... myContacts : " + myContacts);
				sharedContacts = GalleryApplication.preferences.getStringSet("myContects"
						+ GalleryApplication.getUsername(), new HashSet<String>());
				AppLogger.logDebug(TAG, "onEvent : sharedPrefMyContacts : " + sharedContacts);
				// For contacts A, B and C with B in the stored set, B starts unselected and
				// selectedUsers becomes [A, C], while myContacts holds all three.
				for (Author author : event.getContacts().getContacts()) {
					if (sharedContacts.contains(author.getUsername())) {
						author.isSelected = false;
					} else {
						author.isSelected = true;
						selectedUsers.add(author.getUsername());
					}
					myContacts.add(author.getUsername());
					contacts.add(author);
				}
			}
			AppLogger.logDebug(TAG, "mAuthor has Selected" + selectedUsers);
			// Runs even when the list came back empty, so the adapter is cleared and the stored
			// set is reset.
			refreshContacts();
		}
	}

	public void refreshContacts() {
		/** 如果服务器端获取返回用户数据为空，将服务器端的用户列表数据保存到SP文件中 **/
		if (contacts.size() == 0) {
			GalleryApplication.preferences
					.edit()
					.putStringSet("myContects" + GalleryApplication.getUsername(),
							new HashSet<String>()).commit();
		}
		contactsAdapter.setAuthors(contacts);
		contactsAdapter.notifyDataSetChanged();
	}

	/**
	 * Closes the screen when a CountEvent carries 48; other counts are ignored.
	 */
	public void onEvent(Events.CountEvent event) {
		if (event.getCount() == 48) {
			finish();
		}
	}

	public void onEvent(Events.CodeEvent event) {
		// Only code 48 triggers a send. With nothing selected, a dialog asks whether to go on, and
		// only its positive button submits.
		if (event.getCode() == 48) {

            MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05084");
			if (selectedUsers.size() == 0) {
				new CommonDialog.Builder(this)
						.setMessageRes(R.string.moment_send_device_warn)
						.setPositiveButtonRes(R.string.txt_continue, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								submitQutu();
							}
						})
						.setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create(R.layout.dlg_msg_with_2btn)
						.show();
			} else {
				submitQutu();
			}
		}
	}

	private void submitQutu() {
		// 更新用户组信息到指定的SharedPreferences文件中
		myContacts.removeAll(selectedUsers);
		GalleryApplication.preferences.edit()
				.putStringSet("myContects" + GalleryApplication.getUsername(), myContacts)
				.commit();
		// The request is fired and the screen finishes at once, so its outcome is reported only
		// through the listener's log or toast.
		PostFunnyRequest postFunnyRequest = new PostFunnyRequest(selectedUsers);
		PostFunnyRequestListener postFunnyRequestListener = new PostFunnyRequestListener();
		GalleryApplication.getInstance2().getSpiceManager()
				.execute(postFunnyRequest, postFunnyRequestListener);
		finish();
	}

	private void loadCover(PhotoMetadata meta) {
		// A cover whose file is not on disk is only logged, and the image view is left unchanged.
		if (QutuUtil.hasUserFile(meta.digest)) {
			ImageLoader.getInstance().displayImage("file://" + QutuUtil.userFile(meta.digest),
					coverView, ImageLoaderHelper.getPlaceholderOptions());
		} else {
			AppLogger.logDebug(TAG, meta.digest + " is not exist.");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The play screen is started with no extras.
			case R.id.cover:
				Intent intent = new Intent();
				intent.setClass(this, QutuPlayActivity_.class);
				startActivity(intent);
				break;
			case R.id.share:
				// The loading dialog stays up until either callback of PostFunnyRequest2Listener
				// dismisses it.
				loadingDialog.show();
				PostFunnyRequest postFunnyRequest = new PostFunnyRequest("share");
				PostFunnyRequest2Listener postFunnyRequestListener = new PostFunnyRequest2Listener();
				GalleryApplication.getInstance2().getSpiceManager()
						.execute(postFunnyRequest, postFunnyRequestListener);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the send request. Failure is only logged, and success shows a toast through the
	 * application, since submitQutu has already called finish.
	 */
	class PostFunnyRequestListener implements RequestListener<NetQutuData> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			AppLogger.logDebug(TAG, "onRequestFailure:" + spiceException);
		}

		@Override
		public void onRequestSuccess(NetQutuData result) {
			handleSuccess(result);
		}

		public void handleSuccess(NetQutuData result) {
			AppLogger.logDebug(TAG, "onRequestSuccess:" + result);
			GalleryApplication.getInstance2().showToast(R.string.qutu_create_finish);
		}
	}

	/**
	 * Handles the share request. Both outcomes dismiss the loading dialog, and success hands the
	 * cover's local file path, the qutu's custom name and the returned share URL to
	 * AppUtil.shareContent.
	 */
	class PostFunnyRequest2Listener implements RequestListener<NetQutuData> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			AppLogger.logDebug(TAG, "onRequestFailure:" + spiceException);
			GalleryApplication.getInstance2().showToast(R.string.qutu_get_share_path_err);
			loadingDialog.dismiss();
		}

		@Override
		public void onRequestSuccess(NetQutuData result) {
			handleSuccess(result);
		}

		public void handleSuccess(NetQutuData result) {
			AppLogger.logDebug(TAG, "onRequestSuccess:" + result);
			loadingDialog.dismiss();
			AppUtil.shareContent(QutuCreateActivity.this, null,
					QutuUtil.userFile(qutu.coverData.digest).toString(), qutu.describe.custom_name,
					result.data.getShareUrl());
		}
	}

	/**
	 * A click flips the author's flag, adds or removes the username in selectedUsers to match,
	 * then redraws the list.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Author author = (Author) contactsAdapter.getItem(position);
			boolean isSelected = !author.isSelected;
			author.isSelected = isSelected;
			if (isSelected)
				selectedUsers.add(author.getUsername());
			else
				selectedUsers.remove(author.getUsername());
			contactsAdapter.notifyDataSetChanged();
			AppLogger.logDebug(TAG,
					"onItemSelected:check:" + isSelected + ":selected:"
							+ selectedUsers.toString());
		}
	};
}

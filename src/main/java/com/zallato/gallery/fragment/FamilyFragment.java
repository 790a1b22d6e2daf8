/*
 * Shows the user's contacts in a pinned-header expandable list with three groups: album devices,
 * other devices and friends. loadContacts sends the contacts request. The ContactsEvent handler
 * sorts the returned authors into contactsMap, sets the group titles with their counts, then
 * dispatches an apply-messages request; the ApplyMessagesEvent handler merges pending applicants
 * into the same lists. Many other EventBus events just call loadContacts again. The view fields
 * are package-visible and never set here, so init expects them bound first, and onCreate needs an
 * arguments Bundle carrying the username.
 */
package com.zallato.gallery.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.AddAndInviteActivity_;
import com.zallato.gallery.activity.DeviceMgrActivity_;
import com.zallato.gallery.activity.FriendSettingActivity_;
import com.zallato.gallery.activity.HomeActivity;
import com.zallato.gallery.activity.StartEquipmentActivity_;
import com.zallato.gallery.adapter.GroupListAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.BaseData;
import com.zallato.gallery.entity.ListViewGroup;
import com.zallato.gallery.entity.message.NetApplyMessage;
import com.zallato.gallery.entity.net.NetContacts;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.network.request.DenyUserToFriendRequest;
import com.zallato.gallery.network.request.GetApplyMessagesRequest;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.BottomDialog;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 好友列表
 */
public class FamilyFragment extends BaseFragment implements View.OnClickListener,
											ExpandableListView.OnChildClickListener,
											ExpandableListView.OnGroupClickListener,
											PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	/**
	 * Same object as the inherited activity, kept separately and cleared after the base onDetach;
	 * init, the apply-messages dispatch and updateEmptyState use it.
	 */
	private Activity hostActivity;
	private List<ListViewGroup> groups;
	/**
	 * Children of the three groups, keyed map_key_group (albums), map_key_tv (other devices) and
	 * map_key_contact (friends); the adapter is given this map, so the lists are cleared and
	 * refilled in place rather than replaced, then notifyDataSetChanged is called.
	 */
	private Map<String, ArrayList<BaseData>> contactsMap;
	private GroupListAdapter adapter;
	private BottomDialog inviteDialog;

	/**
	 * Built once in onCreate; its cache key both labels the fetch listener and filters incoming
	 * ContactsEvents.
	 */
	private GetContactsByTypeRequest contactsRequest;
	private String username;
	
	/**
	 * the state object for phone or email check dialog
	 */
	private String phone;
	private String email;

	/**
	 * Handles the three buttons of the invite dialog; every click, cancel included, ends by
	 * dismissing the dialog.
	 */
	View.OnClickListener inviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bind_album:
				MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05028");
				AppUtil2.startActivity(activity, StartEquipmentActivity_.class);
				break;
			case R.id.invite_friend:
				MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05029");
				Intent intent = new Intent();
				intent.setClass(activity, AddAndInviteActivity_.class);
				// Request code 1 is matched in onActivityResult, which sends the friend request
				// for the entered value.
				startActivityForResult(intent, 1);
				break;
			case R.id.cancel:

				break;

			default:
				break;
			}
			inviteDialog.dismiss();
		}
	};

	/**
	 * Set from the invite result; 1 later opens an SMS composer and 2 a mail composer, while the
	 * default -1 opens neither.
	 */
	private int inputType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groups = new ArrayList<ListViewGroup>();
		contactsMap = new HashMap<String, ArrayList<BaseData>>();
		contactsMap.put("map_key_group", new ArrayList<BaseData>());
		contactsMap.put("map_key_contact", new ArrayList<BaseData>());
		contactsMap.put("map_key_tv", new ArrayList<BaseData>());
		// The order here fixes the group indexes used elsewhere: 0 albums, 1 other devices, 2
		// friends, matching the title updates in the contacts handler and the three expandGroup
		// calls in init.
		groups.add(new ListViewGroup(getString(R.string.album), true));
		groups.add(new ListViewGroup(getString(R.string.tv), true));
		groups.add(new ListViewGroup(getString(R.string.friend), true));

		// activity was set by BaseFragment.onAttach, which the framework calls before onCreate.
		adapter = new GroupListAdapter(activity, activity.getLayoutInflater(), contactsMap, groups);

		// A missing arguments Bundle makes this throw; a missing key gives a null username.
		username = getArguments().getString("bundle_key_username");
		contactsRequest = new GetContactsByTypeRequest(username, 0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppLogger.logDebug("FamilyFrag:", "onViewCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
		AppLogger.logDebug("FamilyFrag:", "onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		hostActivity = null;
		AppLogger.logDebug("FamilyFrag:", "onDetach");
	}

	Button startEquipButton;
	View emptyView;
	PinnedHeaderExpandableListView listView;
	TextView infoText;

	/**
	 * Runs once the view fields are bound; it creates the invite dialog, sizes the empty view,
	 * wires the list and starts the first load.
	 */
	void init() {
		AppLogger.logDebug("FamilyFrag:", "init");
		inviteDialog = new BottomDialog(hostActivity);
		startEquipButton.setOnClickListener(this);
		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) emptyView
				.getLayoutParams();
		// The empty view gets a tenth of the screen height, e.g. a screenHeight of 1920 px gives
		// 192 px.
		layoutParams.height = GalleryApplication.screenHeight / 10;
		// 设置ListView adapter
		listView.setAdapter(adapter);

		// All three groups start expanded; onGroupClick returning true keeps a tap from collapsing
		// them.
		listView.expandGroup(0);
		listView.expandGroup(1);
		listView.expandGroup(2);
		listView.setOnHeaderUpdateListener(this);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this, false);

		infoText.setVisibility(View.GONE);

		loadContacts();
	}

	public void loadContacts() {
		// 刷新前，做一些统一处理
		beforeLoad();
		// Uses a listener labelled with the request's cache key, the same key the ContactsEvent
		// handler compares with the event tag.
		requestManager.fetchContacts(contactsRequest,
				new GetContactsRequestListener(contactsRequest.getCacheKey()));
	}

	/**
	 * This method will be invoked when loading contacts(before load contacts)
	 */
	void beforeLoad() {

	}

	public void onEvent(Events.CodeEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:OnclickActionbarRightButtonEvent:" + e.getCode());
		// Only code 2 opens the invite dialog; each time a fresh layout is inflated and its
		// buttons are wired to inviteClickListener.
		switch (e.getCode()) {
		case 2:
			View inviteView = LayoutInflater.from(activity).inflate(R.layout.dlg_invite_and_bind, null);
			inviteView.findViewById(R.id.bind_album).setOnClickListener(inviteClickListener);
			inviteView.findViewById(R.id.invite_friend).setOnClickListener(inviteClickListener);
			inviteView.findViewById(R.id.cancel).setOnClickListener(inviteClickListener);
			inviteDialog.showView(inviteView);
			break;

		default:
			break;
		}
	}

	void onEvent(Events.NameEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucUpdateDeviceNicknameEvent:" + e);
		loadContacts();
	}

	/**
	 * 处理添加别人为相册／朋友
	 * 
	 * @param e
	 */
	public void onEvent(Events.IndexEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucApplyUserToFriendEvent:" + e.getIndex() + ":e.getReqClass():" + e.getTargetClass());
		// Apply requests carry getClass(), so this check keeps results of requests sent by another
		// class, or by another fragment subclass, from acting here.
		if(getClass().equals(e.getTargetClass())){
			// Index 0 only reports that the application was sent; index 1 reloads the lists
			// because the contact was added.
			switch (e.getIndex()) {
			case 0:
				GalleryApplication.getInstance2().showToast(R.string.contact_add_apply);
				break;
			case 1:
				loadContacts();
				GalleryApplication.getInstance2().showToast(R.string.contact_add_ok);
				break;
	
			default:
				break;
			}
		}
	}

	/**
	 * 处理拒绝添加相册／朋友
	 * 
	 * @param e
	 */
	public void onEvent(Events.TargetEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucDenyUserToFriendEvent::e.getReqClass():" + e.getTargetClass());
		if(getClass().equals(e.getTargetClass())){
			loadContacts();
			GalleryApplication.getInstance2().showToast(R.string.txt_ok);
		}
	}

	/**
	 * 接受加入某个相册／朋友
	 * 
	 * @param e
	 */
	public void onEvent(Events.ResumeEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucAcceptUserToFriendEvent:" + e);
		loadContacts();
	}

	/**
	 * 绑定相册
	 * 
	 * @param e
	 */
	public void onEvent(Events.PauseEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucBindDeviceEvent:" + e);
		loadContacts();
	}

	/**
	 * 申请加入的消息，只作为刷新数据使用
	 * 
	 * @param e
	 */
	public void onEvent(Events.ReadyEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:ApplyUserToFriendRequestEvent:" + e);
		loadContacts();
	}

	/**
	 * 处理好友列表回调事件
	 * 
	 * @param event
	 */
	void onEvent(final Events.ContactsEvent event) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucGetContactsByTypeEvent:" + event);

		// Ignores events after detach (activity is null) and events whose tag differs from this
		// request's cache key.
		if (activity == null || !contactsRequest.getCacheKey().equals(event.getTag())) {
			return;
		}
		NetContacts contacts = event.getContacts();
		// A null payload leaves the lists and titles as they were, but the apply-message request
		// and the empty-state update still run.
		if (contacts != null) {
			contactsMap.get("map_key_contact").clear();
			contactsMap.get("map_key_group").clear();
			contactsMap.get("map_key_tv").clear();
			contacts.cacheVideoCallInfo();
			AppLogger.logDebug("FamilyFrag:", "onRequestSuccess:contacts:size:" + contacts.getContacts().size());
			for (Author author : contacts.getContacts()) {
				// A device goes to the albums when isZallaToAuthor holds and to the device group
				// otherwise; every non-device author is a friend.
				if (author.is_device) {
					if (isZallaToAuthor(author)) {
						contactsMap.get("map_key_group").add(author);
					} else {
						contactsMap.get("map_key_tv").add(author);
					}
				} else {
					contactsMap.get("map_key_contact").add(author);
				}
			}
			// Titles embed the counts, e.g. two albums, one other device and five friends pass 2,
			// 1 and 5 to the three format strings.
			groups.get(0).title = activity.getString(R.string.family_divider_group,
					contactsMap.get("map_key_group").size());
			groups.get(1).title =
					activity.getString(R.string.family_divider_tv, contactsMap.get("map_key_tv").size());
			groups.get(2).title =
					activity.getString(R.string.family_divider_members, contactsMap.get("map_key_contact").size());

		}
		// Dispatched after every contacts result, once the lists have been rebuilt.
		GetApplyMessagesRequest applyMessagesRequest = new GetApplyMessagesRequest();
		AppManager.getInstance(hostActivity).dispatch(
				new AppManager.Cmd("cmd_retrofit_spice_request", applyMessagesRequest));

		updateEmptyState();
	}

	/**
	 * An author with no user_model counts as this brand's device; otherwise the model decides.
	 */
	private boolean isZallaToAuthor(Author author) {
		if (author.user_model == null) {
			return true;
		}
		return author.user_model.isZallaToDevice();
	}

	/**
	 * 处理删除相册成员回调事件
	 * 
	 * @param e
	 */
	public void onEvent(Events.ConfirmEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucDelMemberForGroupEvent:" + e);
		loadContacts();
	}

	/**
	 * 处理删除朋友回调事件
	 * 
	 * @param e
	 */
	public void onEvent(Events.SizeEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucDelContactEvent:" + e);
		// Only sizes 1 and 2 reload the lists; other values are ignored.
		switch (e.size) {
		case 1:
		case 2:
			loadContacts();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改相册名或朋友名
	 * 
	 * @param e
	 */
	void onEvent(Events.AuthorEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucGetFriendChangedDisplaynameOrAvatar:" + e);
		Author author = e.getAuthor();
		AppLogger.logDebug("FamilyFrag:", "............FriendOrContacts : " + author);
		if (author != null) {
			// The same lists as the contacts handler fills: devices of this brand are albums,
			// other devices TVs, and everyone else friends.
			if (author.is_device) {
				if(isZallaToAuthor(author)) {
					updateAuthorInList(author, "map_key_group", "Contacts changed display name : ");
				} else {
					updateAuthorInList(author, "map_key_tv", "TV changed display name : ");
				}
			} else{
				updateAuthorInList(author, "map_key_contact", "Friend changed display name or avatar : ");
			}
		}
		updateEmptyState();
	}

	/**
	 * Scans the list under key for entries with the author's username, stores the URL-encoded
	 * display name and the avatar, and puts the entry back at the same index so the order is kept;
	 * there is no break, so every matching entry is updated.
	 */
	private void updateAuthorInList(Author author, String key, String message) {
		Author temp;
		// 更新昵称及头像
		for (int i = 0; i < contactsMap.get(key).size(); i++) {
			temp = (Author) contactsMap.get(key).get(i);
			if (temp.getUsername().equals(author.getUsername())) {
				temp.setDisplay_name(AppUtil2.urlEncode(author.getDisplay_name()));
				temp.setAvatar(author.getAvatar());
				contactsMap.get(key).remove(i);
				contactsMap.get(key).add(i, temp);
				AppLogger.logDebug("FamilyFrag:", message + temp.getDisplay_name() + " : " + temp.getAvatar());
			}
		}
	}

	void onEvent(Events.NotifyEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucGetFriendOrContactsNumberChanged:" + e);
		loadContacts();
	}

	void onEvent(Events.ApplyMessagesEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucGetApplyMessagesEvent:" + e.getApplyMessages().length);
		// applied records whether the user is already in the matched entry's apply list, so a
		// repeated message doesn't add the same user twice.
		boolean applied = false;
		Iterator<Author> applies;
		for (NetApplyMessage message : e.getApplyMessages()) {
			// isApplyType marks the user as a pending applicant; onChildClick checks it and
			// doesn't open the friend settings for such rows.
			message.user.isApplyType = true;
			// Device targets are looked up only in the album list; a non-device target of this
			// brand adds the applicant to the friends list, and any other non-device target is
			// looked up in the device list.
			if (message.contact.is_device) {
				AppLogger.logDebug("FamilyFrag:", "message:" + message.contact.getUsername() + ":size:"
						+ contactsMap.get("map_key_group").size());
				applied = false;
				for (BaseData item : contactsMap.get("map_key_group")) {
					if (((Author) item).getUsername().equals(message.contact.getUsername())) {
						applies = item.mApplyList.iterator();
						// Reset for each matched entry so the duplicate check starts fresh; the
						// scan goes on after a hit because only the flag matters.
						applied = false;
						while (applies.hasNext()) {
							if (applies.next().getUsername().equals(message.user.getUsername())) {
								applied = true;
							}
						}
						if (!applied) {
							// created and confirm_url are copied onto the user; the accept and
							// deny handlers build their requests from confirm_url.
							message.user.created = message.created;
							message.user.confirm_url = message.confirm_url;
							item.mApplyList.add(message.user);
						}
					}
				}
			} else {
				if (isZallaToAuthor(message.contact)) {
					// 请求朋友 
					boolean messageAuthorAdded = false;
					for (BaseData data : contactsMap.get("map_key_contact")) {
						if (((Author) data).getUsername().equals(message.user.getUsername())) {
							messageAuthorAdded = true;
						}
					}
					if (!messageAuthorAdded) {
						// 添加好友到好友列表中
						message.user.created = message.created;
						message.user.confirm_url = message.confirm_url;
						// Inserted at index 0 so the new applicant comes before existing friends.
						contactsMap.get("map_key_contact").add(0, message.user);
					}
				} else {
					applied = false;
					for (BaseData item : contactsMap.get("map_key_tv")) {
						if (((Author) item).getUsername().equals(message.contact.getUsername())) {
							applies = item.mApplyList.iterator();
							applied = false;
							while (applies.hasNext()) {
								if (applies.next().getUsername().equals(message.user.getUsername())) {
									applied = true;
								}
							}
							if (!applied) {
								message.user.created = message.created;
								message.user.confirm_url = message.confirm_url;
								item.mApplyList.add(message.user);
							}
						}
					}
				}
			}
		}
		updateEmptyState();
	}

	/**
	 * Accept button: sends an ApplyUserToFriendRequest built from the applicant's confirm_url and
	 * tagged with this class for the IndexEvent check.
	 */
	public void onEvent(Events.AddAuthorEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:OnclickApplyButtonEvent:" + e.author);
		ApplyUserToFriendRequest request = new ApplyUserToFriendRequest(getClass(), e.author.confirm_url);
		AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", request));
	}

	/**
	 * Deny button: the same path with a DenyUserToFriendRequest, tagged with this class as the
	 * TargetEvent handler expects.
	 */
	public void onEvent(Events.FollowEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:OnclickDenyButtonEvent:" + e.author);
		DenyUserToFriendRequest request = new DenyUserToFriendRequest(getClass(), e.author.confirm_url);
		AppManager.getInstance(activity).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", request));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_equip:
			AppUtil2.startActivity(activity, StartEquipmentActivity_.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled results are ignored.
		if (resultCode == -1) {
			String username;
			switch (requestCode) {
			case 1:
				// 邀请对方
				username = data.getStringExtra("bundle_key_string_updated");
				
				// The one returned string is stored as both phone and email; inputType later
				// decides which of them is used.
				phone = data.getStringExtra("bundle_key_string_updated");
				email = data.getStringExtra("bundle_key_string_updated");
				inputType = data.getIntExtra("inputType", -1);
				
				// The entered value is sent as the username of an ApplyUserToFriendRequest.
				AppManager.getInstance(activity).dispatch(
						new AppManager.Cmd("cmd_retrofit_spice_request", new ApplyUserToFriendRequest(getClass(),
								username, 0)));
				break;

			default:
				break;
			}
		} 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 邀请结果：对方未注册时通过短信或邮件邀请
	 * @param e
	 */
	public void onEvent(Events.StatusTargetEvent e) {
		progressDialog.dismiss();
		// Only status 702 leads to an invitation; the message text comes from string resources and
		// the recipient from the value kept in onActivityResult.
		if (e.getStatus().status_code == 702) {
			AppLogger.logDebug("FamilyFrag:", "inputType :" + inputType);
			if (inputType == 1) {
				Uri uri = Uri.parse("smsto:" + phone);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", activity.getString(R.string.phone_contact_sms));
				activity.startActivity(intent);
			} else if (inputType == 2) {
				Uri uri = Uri.parse("mailto:" + email);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.contact_email_subject));
				intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.phone_contact_sms));
				activity.startActivity(intent);
			}
		}
	}

	public void onEvent(Events.TextValueEvent e) {
		progressDialog.dismiss();
	}

	private void updateEmptyState() {
		// The empty view depends only on the album list; once there is at least one album, the
		// home activity's family popup is dismissed as well.
		if (contactsMap.get("map_key_group").size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			if (hostActivity != null && hostActivity instanceof HomeActivity) {
				((HomeActivity) hostActivity).familyPopup.dismiss();
			}
		}
		// Refreshes the list after the callers changed contactsMap or the group titles.
		adapter.notifyDataSetChanged();
		if (groups.size() == 0) {
			infoText.setText(R.string.empty_groups);
			infoText.setVisibility(View.VISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
		}
	}

	@Override
	public View getPinnedHeader() {
		// The pinned header reuses the group row layout at a fixed height of 50 dp, converted to
		// pixels for the list's layout params.
		View layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.list_item_group, null, false);
		layout.setLayoutParams(new AbsListView.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, AppUtil2.dpToPx(activity, 50.0F)));
		return layout;
	}

	@Override
	public void updatePinnedHeader(View header, int groupPosition) {
		// Shows the title of the group the header currently sits over, with the counts set by the
		// contacts handler.
		ListViewGroup group = (ListViewGroup) adapter.getGroup(groupPosition);
		((TextView) header.findViewById(R.id.title)).setText(group.title);
	}

	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {
		// Returning true consumes the tap, so clicking a group never collapses or expands it.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
		AppLogger.logDebug("FamilyFrag:", "onChildClick:" + groupPosition + childPosition);
		Bundle bundle;
		Author author;
		// The adapter's child type picks the screen: 0 opens device management, 1 the same screen
		// with device type 1, and 2 the friend settings unless the row is a pending applicant.
		switch (adapter.getChildType(groupPosition, childPosition)) {
		case 0:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05032");
			author = (Author) adapter.getChild(groupPosition, childPosition);
			bundle = new Bundle();
			bundle.putSerializable("bundle_key_author", author);
			AppUtil2.startActivity(activity, DeviceMgrActivity_.class, bundle);
			break;
		case 1:
			author = (Author) adapter.getChild(groupPosition, childPosition);
			bundle = new Bundle();
			bundle.putSerializable("bundle_key_author", author);
			bundle.putInt("bundle_key_device_type", 1);
            AppUtil2.startActivity(activity, DeviceMgrActivity_.class, bundle);
			break;
		case 2:
			MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05039");
			author = (Author) adapter.getChild(groupPosition, childPosition);
			if (!author.isApplyType) {
				Intent intent = new Intent();
                intent.setClass(activity, FriendSettingActivity_.class);
				intent.putExtra("bundle_key_author", author);
				startActivity(intent);
			}
		}

		// Always reports the click as handled.
		return true;
	}

	public void onEvent(Events.IndexNameEvent e) {
		AppLogger.logDebug("FamilyFrag:", "onEvent:SucUpdateContactPrivacyEvent:" + e);
		// Only index 1 reloads the lists.
		switch (e.index) {
		case 1:
			AppLogger.logDebug("FamilyFrag:", "mUpdateType : " + e.index);
			loadContacts();

			break;
		default:
			break;
		}
	}
	
}

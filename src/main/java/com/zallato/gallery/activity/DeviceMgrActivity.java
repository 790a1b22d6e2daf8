/*
 * Runs the management screen for one device: it shows the device's name and serial, a small grid
 * of member avatars, and rows that open the device's photos, your own photos, a video call,
 * nickname editing and the full member list. The device comes from the launching intent, and
 * contacts are fetched through `service`. The results come back as `ContactsEvent`, which rebuilds
 * the grid and member count. Other event handlers either reload contacts or finish the screen.
 * Picker screens return through `onActivityResult`, which dispatches add, rename or delete
 * requests to `AppManager`, and later events then refresh the list.
 */
package com.zallato.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.UserHeadAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetContacts;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.AddUserToFriendRequest;
import com.zallato.gallery.network.request.DelContactRequest;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.network.request.UpdateDeviceNicknameRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DeviceMgrActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = DeviceMgrActivity.class.getSimpleName() + ":";
    MyActionbar actionbar;
    GridView memberGrid;
    AppRow nicknameRow;
    TextView nameView, snView;
    Button exitButton;
    AppRow memberRow;
    LinearLayout containerSs, containerTv;
    View myPicsView, devicePicsView, vcallView;
    AppRow devicePhotoRow, myPhotoRow;
    private UserHeadAdapter adapter;
    /**
     * Full member list from the last contacts load; it is replaced on each load and handed whole
     * to `ContactsActivity_` for the member list and removal screens.
     */
    private ArrayList<Author> contacts;
    private Author device;
    /**
     * The grid has five columns. The contacts handler fills at most five cells, so every cell fits
     * in one row.
     */
    private int numColumns = 5;
    /**
     * One fifth of the screen width, for example 1080 / 5 = 216 on a 1080 px wide screen;
     * `updateMemberView` only logs it.
     */
    private int gridItemHeight;
    /**
     * Chooses which container `updateDeviceTypeView` shows: 0 for `containerSs`, 1 for
     * `containerTv`.
     */
    private int deviceType = 0;
    private GetContactsByTypeRequest contactsRequest;
    /**
     * Set by the contacts handler when a contact with role type 200 has the current user's
     * username; it decides owner-only options.
     */
    private Author owner;
    /**
     * Number of members in the last load, shown in the member row; it is not the number of grid
     * cells.
     */
    private int memberCount;


    /**
     * Views are not bound yet, so this only prepares state. The intent must carry the device
     * author, because its username is read at once to build the contacts request (type 1) reused
     * by every reload.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarColor(this, AppUtil.getDefaultBarColor());
        contacts = new ArrayList<>();
        gridItemHeight = GalleryApplication.screenWidth / numColumns;
        adapter = new UserHeadAdapter(context, contacts, numColumns);
        // Index 1 is the normal state; the back key and `onPause` return the adapter to it from 2.
        adapter.setSelectedIndex(1);
        device = (Author) getIntent().getSerializableExtra("bundle_key_author");
        deviceType = getIntent().getIntExtra("bundle_key_device_type", 0);
        contactsRequest = new GetContactsByTypeRequest(device.getUsername(), 1);
    }

    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(logTag, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }

    /**
     * Called once the layout's views are bound. It fills the labels, wires every clickable row to
     * `onClick` and then starts the first contacts load.
     */
    void setupViews() {
        actionbar.setMode(13, "");
        nicknameRow.getTextSS().setText(device.getDisplay_name());
        nameView.setText(device.getDisplay_name());
        // A device without device info shows the "unknown" string in place of a serial.
        String sn = device.device == null ? context.getString(R.string.family_group_unknown) : device.device.getSqr_no();
        snView.setText(GalleryApplication.getAppContext().getString(R.string.dev_list_sub_title, sn));
        nicknameRow.setOnClickListener(this);
        memberRow.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        updateDeviceTypeView();
        devicePicsView.setOnClickListener(this);
        myPicsView.setOnClickListener(this);
        vcallView.setOnClickListener(this);
        devicePhotoRow.setOnClickListener(this);
        myPhotoRow.setOnClickListener(this);
        memberGrid.setAdapter(adapter);
        memberGrid.setNumColumns(numColumns);
        memberGrid.setSelector(R.color.transparent);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Author author = (Author) parent.getAdapter().getItem(position);
                // Only placeholder cells react. Type 2 opens the contact picker to invite (request
                // 1); type 3 passes the full member list for removal (request 4). Real members
                // carry type 1, so tapping them does nothing.
                switch (author.user_edit_type) {
                    case 2:
                        Intent it = new Intent();
                        it.putExtra("bundle_key_oper_type", 1);
                        it.setClass(context, ContactsActivity_.class);
                        startActivityForResult(it, 1);
                        break;
                    case 3:
                        Intent intent = new Intent();
                        intent.putExtra("bundle_key_authors", contacts);
                        intent.putExtra("bundle_key_oper_type", 2);
                        intent.setClass(context, ContactsActivity_.class);
                        startActivityForResult(intent, 4);
                        break;
                }
            }
        });
        loadContacts();
    }

    private void updateDeviceTypeView() {
        AppLogger.logDebug(logTag, " checkDeviceType = " + deviceType);
        // A value other than 0 or 1 leaves both containers as the layout set them.
        switch (deviceType) {
            case 0:
                containerSs.setVisibility(View.VISIBLE);
                containerTv.setVisibility(View.GONE);
                break;
            case 1:
                containerSs.setVisibility(View.GONE);
                containerTv.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen from index 1, or steps from index 2 back to 1 without leaving.
        // The method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (adapter.getSelectedIndex()) {
                case 1:
                    finish();
                    break;
                case 2:
                    adapter.setSelectedIndex(1);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        return false;
    }

    public void onEvent(Events.StopEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucAddUserToFriend:" + event);
        loadContacts();
    }

    public void onEvent(Events.StartEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucAddFriends:" + event);
        loadContacts();
    }

    public void onEvent(Events.ClearEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucDelFriends:" + event);
        loadContacts();
    }

    public void onEvent(Events.SizeEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucDelContactEvent:" + event);
        // Size 1 reloads the member list and size 2 closes the screen; other sizes are ignored.
        switch (event.size) {
            case 1: {
                loadContacts();
            }
            break;
            case 2: {
                finish();
            }
            break;
        }
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
        switch (event.getCount()) {
            // 13 matches the mode passed to `actionbar.setMode` in `setupViews`.
            case 13: {
                finish();
            }
            break;
        }
    }

    /**
     * 点击编辑device名称的修改返回
     */
    void onEvent(Events.NameEvent event) {
        // The name arrives URL-encoded and is decoded for display, the same way the nickname
        // result is handled in `onActivityResult`.
        AppLogger.logDebug(logTag, "onEvent:SucUpdateDeviceNicknameEvent:" + event);
        nameView.setText(AppUtil2.urlDecode(event.name));
        showToast(R.string.txt_ok);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        setTitle(GalleryApplication.getNickname());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug(logTag, "onPause ....");
        // Leaving the screen resets the adapter to index 1, so it shows the normal state on
        // return.
        if (null != adapter) {
            adapter.setSelectedIndex(1);
            adapter.notifyDataSetChanged();
        }

        MobclickAgent.onPause(context);
    }

    private void loadContacts() {
        // The dialog stays up until a `ContactsEvent` carrying this request's cache key arrives.
        showLoading();
        service.fetchContacts(contactsRequest, new GetContactsRequestListener(contactsRequest.getCacheKey()));
    }

    public void onEvent(Events.ContactsEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucGetContactsByTypeEvent:" + (null == event.getContacts() ? 0 : event.getContacts().getContacts().size()) + ":ReqKey:" + event.getTag());
        // Events for other requests' cache keys are ignored, and the loading dialog stays up for
        // them.
        if (contactsRequest.getCacheKey().equals(event.getTag())) {
            hideLoading();
            ArrayList<Author> simulationList = new ArrayList<>();
            NetContacts contactsObject = event.getContacts();
            if (null != contactsObject) {
                for (Author author : contactsObject.getContacts()) {
                    // Members with role type 200 are marked `role_type` 2 and all others 1. Every
                    // member gets `user_edit_type` 1, which the grid click handler treats as no
                    // action.
                    if (author.role != null&& 200 == author.role.type) {
                        if (author.getUsername().equals(GalleryApplication.getUsername())) {
                            owner = author;
                        }
                        author.role_type = 2;
                    } else {
                        author.role_type = 1;
                    }
                    author.user_edit_type = 1;
                    simulationList.add(author);
                }
            }
            memberCount = simulationList.size();
            contacts = simulationList;
            ArrayList<Author> simulationShowList = new ArrayList<>();
            boolean isOwner = null != owner && GalleryApplication.getUsername().equals(owner.getUsername());
            // The owner gets one avatar fewer to make room for the remove cell. For example, with
            // 6 members the owner sees 3 avatars plus add and remove cells, and a non-owner sees 4
            // avatars plus the add cell, so both make 5 cells. With 2 members, the owner sees 2
            // avatars and 2 placeholders.
            int avatarShowNumber = isOwner ? 3 : 4;
            if (memberCount < avatarShowNumber) {
                avatarShowNumber = memberCount;
            }
            for (int i = 0; i < avatarShowNumber; i++) {
                simulationShowList.add(simulationList.get(i));
            }
            // The add cell is always appended, even when the load returned no contacts.
            simulationShowList.add(createPlaceholderAuthor(2));
            if (isOwner) {
                simulationShowList.add(createPlaceholderAuthor(3));
            }
            adapter.setAuthors(simulationShowList);
            updateMemberView();
        }
    }

    /**
     * Builds an empty author whose only meaning is its `user_edit_type`, which the grid click
     * handler switches on.
     */
    private Author createPlaceholderAuthor(int user_edit_type) {
        Author a = new Author();
        a.user_edit_type = user_edit_type;
        return a;
    }

    void showLoading() {
        loadingDialog.show();
    }

    void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    void updateMemberView() {
        adapter.notifyDataSetChanged();
        memberRow.getTextSS().setText(GalleryApplication.getAppContext().getString(R.string.dev_mgr_member_count, memberCount));
        // Only the owner may edit the device nickname.
        boolean isOwner = null != owner && GalleryApplication.getUsername().equals(owner.getUsername());
        if (isOwner) {
            nicknameRow.setEnabled(true);
        } else {
            nicknameRow.setEnabled(false);
        }
        ((LinearLayout.LayoutParams) memberGrid.getLayoutParams()).height = AppUtil2.dpToPx(50) + AppUtil2.dpToPx(10);

        AppLogger.logDebug(logTag, "mGridViewItemHeight:" + gridItemHeight);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return nothing. Request 3, the full member list, has no case, so its
        // result is dropped.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 1: { //group invite friends
                List<String> selected = (List<String>) data.getSerializableExtra("bundle_key_username_selected");
                if (selected.size() > 0) {
                    for (String username : selected) {
                        // One add request is dispatched per selected username, so picking 3
                        // contacts sends 3 requests.
                        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new AddUserToFriendRequest(device.getUsername(), username)));
                    }
                }
            }
            break;
            case 2: { // set device nickname
                // The server gets the string as returned, while both labels show its URL-decoded
                // form.
                String h = data.getStringExtra("bundle_key_string_updated");
                if (!TextUtils.isEmpty(h)) {
                    nicknameRow.getTextSS().setText(AppUtil2.urlDecode(h));
                    nameView.setText(AppUtil2.urlDecode(h));
                    AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new UpdateDeviceNicknameRequest(device.getUsername(), h)));
                }
            }
            break;
            case 4: { //delete group contacts
                List<String> selected = (List<String>) data.getSerializableExtra("bundle_key_username_selected");
                if (selected.size() > 0) {
                    for (String username : selected) {
                        // Delete type 1 removes each selected member from the device; the reload
                        // follows from the events that the requests produce.
                        AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new DelContactRequest(1, device.getUsername(), username)));
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_pics: {
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05033");
                AppUtil.showDeviceMoment(this, device, 1);
            }
            break;
            // Both ids open the same screen, but only the `device_my_pics` view records the
            // analytics event.
            case R.id.device_my_pics:
            case R.id.tv_my_photo: {      //点击我的碎片
                if (R.id.tv_my_photo != v.getId()) {
                    MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05034");
                }
                Bundle bundle = new Bundle();
                bundle.putString("bundle_value_used_for_my_img_mgr", "bundle_value_used_for_my_img_mgr");
                bundle.putSerializable("bundle_key_group", device);
                AppUtil2.startActivity(context, DeviceMomentActivity_.class, bundle);

            }
            break;
            case R.id.device_vccall: {
                // device video
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05035");
                // Starts the call by broadcast with the device as the callee, not by launching an
                // activity.
                GalleryApplication.getInstance2().sendBroadcast(
                        new Intent("com.zallato.gallery.videocall.mgr.vc.start.call")
                                .putExtra("bundle_key_vc_friend", device));
            }
            break;
            case R.id.tv_device_photo: {    //点击device碎片
                AppUtil.showDeviceMoment(this, device, 1);
            }
            break;
            case R.id.device_name: {       // 点击device昵称编辑
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05036");
                Intent intent = new Intent(context, StringEditActivity_.class);
                // The editor starts empty rather than showing the current nickname, and its result
                // comes back as request 2.
                intent.putExtra("bundle_key_string_updated", "");
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.device_member: { // 点击显示全部成员
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05037");
                Intent intent = new Intent();
                intent.putExtra("bundle_key_authors", contacts);
                intent.putExtra("bundle_key_oper_type", 3);
                intent.setClass(context, ContactsActivity_.class);
                startActivityForResult(intent, 3);
            }
            break;
            case R.id.device_exit: {
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05038");
                // The confirm and cancel buttons of the popup route back into this same `onClick`.
                View popupView = LayoutInflater.from(context).inflate(R.layout.dlg_del_confirm, null);
                popupView.findViewById(R.id.confirm).setOnClickListener(this);
                popupView.findViewById(R.id.cancel).setOnClickListener(this);
                PopupManager.getInstance().show(this, popupView);
            }
            break;
            case R.id.confirm: { // device exit
                // Delete type 2 removes the current user from the device, in the reverse order of
                // the removal done for request 4.
                AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new DelContactRequest(2, GalleryApplication.getUsername(), device.getUsername())));
            }
            break;
            case R.id.cancel: {
                // Only cancel dismisses the popup here; confirm leaves it to whatever follows the
                // request.
                PopupManager.getInstance().dismiss(this);
            }
            break;
        }
    }
}

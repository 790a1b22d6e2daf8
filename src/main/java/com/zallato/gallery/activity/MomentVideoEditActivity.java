/*
 * Lets the user pick recipients for a recorded video moment and queues the video and its thumbnail
 * for upload. onCreate reads the two file paths from the intent. setupViews, called once the views
 * are bound, creates the two list adapters and requests the contact list. The ContactsEvent
 * handler splits the returned authors into a group list and a device list, preselecting any author
 * not in the saved set. selectedAuthors is shared by the list click listeners, the
 * ToggleAuthorEvent handler and submitMoment. Action bar events either delete the files and exit,
 * or confirm and submit the moment, which also stores the unselected contacts so the next load
 * preselects the rest.
 */
package com.zallato.gallery.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.AuthorListAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.moment.UploadMomentInfo;
import com.zallato.gallery.entity.upload.UploadInfo;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util2.FileUtils;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentVideoEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String logTag = MomentVideoEditActivity.class.getSimpleName() + ":";

    View videoArea;

    ImageView snapshotView;

    MyActionbar actionBar;

    ListView groupList;

    TextView groupTitle;

    TextView emptyGroupHint;

    ListView deviceList;

    TextView deviceHint;

    /**
     * File paths from the starting intent; either is null if its extra is absent. setupViews and
     * the cancel handler skip empty values.
     */
    private String videoPath;
    private String thumbnailPath;
    /**
     * Row height in pixels from list_item_height, used to size each ListView to fit all its rows.
     */
    private int itemHeight;
    private GetContactsByTypeRequest contactsRequest;
    /**
     * Usernames currently chosen as recipients. Being a HashSet, it never holds a name twice and
     * does not keep the order of selection.
     */
    private Set<String> selectedAuthors = new HashSet<String>();

    private AuthorListAdapter groupAdapter;
    private AuthorListAdapter deviceAdapter;

    /**
     * Flips the tapped group author's selection and mirrors it in selectedAuthors, then redraws
     * the list so the row shows the new state.
     */
    private AdapterView.OnItemClickListener groupItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            Author item = (Author) groupAdapter.getItem(position);
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                selectedAuthors.add(item.getUsername());
            } else {
                selectedAuthors.remove(item.getUsername());
            }
            groupAdapter.notifyDataSetChanged();
            AppLogger.logDebug(logTag, "onItemSelected:" + selectedAuthors.toString());
        }
    };

    /**
     * Same toggle as the group listener, for rows in the device list.
     */
    private AdapterView.OnItemClickListener deviceItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            Author item = (Author) deviceAdapter.getItem(position);
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                selectedAuthors.add(item.getUsername());
            } else {
                selectedAuthors.remove(item.getUsername());
            }
            deviceAdapter.notifyDataSetChanged();
            AppLogger.logDebug(logTag, "onItemSelected:" + selectedAuthors.toString());
        }
    };
    /**
     * Usernames of every contact seen in ContactsEvent. It only grows until submitMoment removes
     * the selected names from it.
     */
    private Set<String> allContacts = new HashSet<String>();

    /**
     * Set read from preferences under myContects plus the username. submitMoment writes it as the
     * contacts left unselected, and refreshAuthorLists empties it.
     */
    private Set<String> savedContacts = new HashSet<String>();

    private List<Author> groupAuthors = new ArrayList<>();
    private List<Author> deviceAuthors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        AppLogger.logDebug(logTag, "onCreate");
        // Read before the subclass sets the layout, so setupViews can already use both paths.
        videoPath = getIntent().getStringExtra("bundle_key_video_path");
        thumbnailPath = getIntent().getStringExtra("bundle_key_thumbnail_path");
        itemHeight = getResources().getDimensionPixelSize(R.dimen.list_item_height);
    }

    /**
     * Only closes the loading dialog; the event's contents are not read.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(logTag, "onEvent:MessageEvent:" + event.getText());
        // A null or empty text closes the dialog without showing a toast.
        if (!TextUtils.isEmpty(event.getText())) {
            showToast(event.getText());
        }
    }

    void setupViews() {
        videoArea.setOnClickListener(this);
        actionBar.setMode(18, getString(R.string.moment_video_title));
        // Starts with no selection; ContactsEvent adds the preselected usernames later.
        selectedAuthors.clear();

        groupAdapter = new AuthorListAdapter(context, new ArrayList<Author>(), 2, 1);
        deviceAdapter = new AuthorListAdapter(context, new ArrayList<Author>(), 2, 1);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener(groupItemListener);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(deviceItemListener);

        int largerWidthParams = GalleryApplication.screenWidth / 2;

        if (!TextUtils.isEmpty(thumbnailPath)) {
            ImageLoader.getInstance().displayImage("file://" + thumbnailPath, snapshotView);
        }

        // The request's cache key is passed to the listener and later compared with the
        // ContactsEvent tag, so only the reply to this request is handled.
        contactsRequest = new GetContactsByTypeRequest(GalleryApplication.getUsername(), 2);
        service.fetchContacts(contactsRequest, new GetContactsRequestListener(contactsRequest.getCacheKey()));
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

    void confirmSend() {
        // With no recipient chosen, the user must confirm before anything is sent. Cancel leaves
        // the editor open with nothing submitted.
        if (selectedAuthors.size() == 0) {
            new CommonDialog.Builder(MomentVideoEditActivity.this)
                    .setMessageRes(R.string.moment_send_device_warn)
                    .setPositiveButtonRes(R.string.txt_continue,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int arg1) {
                                    dialog.dismiss();
                                    submitMoment();
                                }
                            })
                    .setNegativeButtonRes(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int arg1) {
                                    dialog.dismiss();
                                }
                            })
                    .create(R.layout.dlg_msg_with_2btn)
                    .show();
        } else {
            submitMoment();
        }
    }

    /**
     * Builds the upload description, dispatches it, hands it to the service for copying and closes
     * the editor.
     */
    private void submitMoment() {
        UploadMomentInfo momentInfo = new UploadMomentInfo();
        String theVideoKey = null;
        String theSnapshotKey = null;
        AppLogger.logDebug(logTag, "mAuthorSelected.toString():" + selectedAuthors.toString());

        // signature source: "video=<key>&snapshot=<key>[&ids=<ids>]"
        StringBuilder sb = new StringBuilder();

        // Both keys come from AppUtil.fileMd5Key on each file. They are signed and also stored on
        // momentInfo.
        theVideoKey = AppUtil.fileMd5Key(videoPath);
        sb.append("video=" + theVideoKey);
        sb.append("&");
        theSnapshotKey = AppUtil.fileMd5Key(thumbnailPath);
        sb.append("snapshot=" + theSnapshotKey);
        momentInfo.mVideoKey = theVideoKey;
        momentInfo.mSnapshotKey = theSnapshotKey;
        if (selectedAuthors.size() > 0) {
            // HashSet.toString gives [a, b]. Dropping the brackets and every space yields a,b, in
            // the set's iteration order rather than the order of selection.
            String ids = selectedAuthors.toString();
            String mIds = ids.substring(1, ids.length() - 1).replaceAll(" ", "");
            sb.append("&");
            sb.append("ids=").append(mIds);
            momentInfo.mIds = mIds;
        }

        // Saves every known contact not chosen now. For example, contacts {a,b,c} with {a} chosen
        // stores {b,c}. On the next load a is preselected again, as is any contact not seen
        // before.
        allContacts.removeAll(selectedAuthors);
        GalleryApplication.preferences.edit().putStringSet("myContects" + GalleryApplication.getUsername(), allContacts).commit();
        AppLogger.logDebug(logTag, "myContacts : " + allContacts + "... mAuthorSelected : " + selectedAuthors);

        // Signed only after ids is appended, so the signature covers the recipient list. With
        // nobody selected the source is just video=K1&snapshot=K2.
        momentInfo.mSlug = AppUtil.generateSignature(sb.toString());

        List<UploadStatusInfo> taskList = new ArrayList<UploadStatusInfo>();
        // Each task's first argument is the list size before adding, so the video gets index 0 and
        // the thumbnail index 1.
        taskList.add(new UploadStatusInfo(taskList.size(), 3, new UploadInfo(
                videoPath, 1)));
        taskList.add(new UploadStatusInfo(taskList.size(), 3, new UploadInfo(
                thumbnailPath, 5)));
        momentInfo.mUploadInfoList = taskList;
        momentInfo.mUploadMomentType = 2;

        // The upload command is dispatched before copyVideoFile is called and before the activity
        // finishes.
        AppManager.getInstance(this).dispatch(new AppManager.Cmd("cmd_upload_moment_request", momentInfo));

        service.copyVideoFile(momentInfo);
        exitEditor();
    }

    @Override
    public void onBackPressed() {
        // Unlike the left action bar button, back leaves the video and thumbnail files in place.
        super.onBackPressed();
        exitEditor();
    }

    private void exitEditor() {
        finish();
    }

    /**
     * Checkbox toggles update selectedAuthors only; the Author object's isSelected is not changed
     * here.
     */
    public void onEvent(Events.ToggleAuthorEvent event) {
        if (event.getChecked()) {
            selectedAuthors.add(event.getAuthor().getUsername());
        } else {
            selectedAuthors.remove(event.getAuthor().getUsername());
        }
        AppLogger.logDebug(logTag, "event:OnclickAuthorItemCheckbox:" + selectedAuthors.toString());
    }

    public void onEvent(Events.ContactsEvent event) {
        // Replies to other requests are ignored by comparing the event tag with this request's
        // cache key.
        if (contactsRequest.getCacheKey().equals(event.getTag())) {
            AppLogger.logDebug(logTag, "event:SucGetGroupsByUserEvent:" + event.getContacts());
            // Null contacts leave both lists as they were. An empty contact list still clears both
            // lists and refreshes, which shows the empty state.
            if (event.getContacts() != null) {
                groupAuthors.clear();
                deviceAuthors.clear();
                if (event.getContacts().getContacts().size() > 0) {
                    // The saved set holds the usernames left unselected at the last send, so any
                    // contact absent from it starts selected. With nothing saved, every contact is
                    // preselected.
                    savedContacts = GalleryApplication.preferences.getStringSet("myContects" + GalleryApplication.getUsername(), new HashSet<String>());
                    AppLogger.logDebug(logTag, "onEvent : sharedPrefMyContacts : " + savedContacts);
                    for (Author contacts : event.getContacts().getContacts()) {
                        if (!savedContacts.contains(contacts.getUsername())) {
                            contacts.isSelected = true;
                            selectedAuthors.add(contacts.getUsername());
                        } else {
                            contacts.isSelected = false;
                        }
                        // Every username is recorded whatever its selection, so submitMoment can
                        // work out the unselected ones.
                        allContacts.add(contacts.getUsername());
                        // A contact with no user_model goes to the group list. Only a non-null
                        // user_model that is not a ZallaTo device goes to the device list.
                        if (contacts.user_model != null && !contacts.user_model.isZallaToDevice()) {
                            deviceAuthors.add(contacts);
                        } else {
                            groupAuthors.add(contacts);
                        }
                    }
                }
                refreshAuthorLists();
            }
        }
    }

    /**
     * Shows or hides the headings, gives both adapters their lists, and sizes each ListView to the
     * height of all its rows.
     */
    public void refreshAuthorLists() {

        if (groupAuthors.size() == 0) {
            groupTitle.setText("");
            emptyGroupHint.setVisibility(View.VISIBLE);
            // With no group authors, the saved set in preferences is reset to empty, so the next
            // contact load preselects everyone.
            GalleryApplication.preferences.edit().putStringSet("myContects" + GalleryApplication.getUsername(), new HashSet<String>()).commit();
        } else {
            groupTitle.setText(getResources().getString(R.string.moment_choose_group));
            emptyGroupHint.setVisibility(View.GONE);
        }

        if (deviceAuthors.size() > 0) {
            deviceHint.setVisibility(View.VISIBLE);
            deviceHint.setText(R.string.moment_choose_tv);
        } else {
            deviceHint.setVisibility(View.GONE);
        }
        groupAdapter.setAuthors(groupAuthors);
        groupAdapter.notifyDataSetChanged();


        deviceAdapter.setAuthors(deviceAuthors);
        deviceAdapter.notifyDataSetChanged();

        LinearLayout.LayoutParams paramsGroup = (LinearLayout.LayoutParams) groupList.getLayoutParams();
        // Adds one extra pixel per row; with itemHeight 96 and 3 authors the height is 291.
        paramsGroup.height = (itemHeight + 1) * groupAuthors.size();
        AppLogger.logDebug(logTag, "mAuthorList:height:" + paramsGroup.height + ":size:" + groupAuthors.size());
        groupList.setLayoutParams(paramsGroup);

        LinearLayout.LayoutParams paramsDevice = (LinearLayout.LayoutParams) deviceList.getLayoutParams();
        paramsDevice.height = (itemHeight + 1) * deviceAuthors.size();
        AppLogger.logDebug(logTag, " mTvDevices : height = " + paramsDevice.height + " **** size = " + deviceAuthors.size());
        deviceList.setLayoutParams(paramsDevice);
    }

    /**
     * Handles only count 18. After an analytics event it deletes the video and thumbnail files
     * whose paths are set, then closes the editor without uploading.
     */
    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        switch (event.getCount()) {
            case 18:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05025");
                if (!TextUtils.isEmpty(videoPath)) {
                    FileUtils.deleteRecursively(videoPath);
                }

                if (!TextUtils.isEmpty(thumbnailPath)) {
                    FileUtils.deleteRecursively(thumbnailPath);
                }

                exitEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Code 18 leads to confirmSend; other codes are ignored.
     */
    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightEvent:" + event.getCode());
        switch (event.getCode()) {
            case 18:
                MobclickAgent.onEvent(GalleryApplication.getAppContext(), "05024");
                confirmSend();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result; nothing else is done with it.
        AppLogger.logDebug(logTag, "requestCode:" + requestCode + "----data:" + data);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.video_area:
                AppLogger.logDebug(logTag, "play video:" + videoPath);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + videoPath), "video/*");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}

/*
 * Lets the user enter a phone number or email to add a friend, or pick from phone contacts.
 * setupViews starts a PhoneContactLoader with the handler, whose message 1000 carries the contact
 * list. The handler joins the numbers with commas and dispatches a GetPhoneStatusRequest through
 * AppManager. The reply arrives as a PhoneStatusEvent, which copies statuses onto the loaded
 * contacts and sorts them into the two lists in phoneGroups, the map the ContactAdapter was built
 * with. It then clears loading and refreshes. CodeEvent 19 validates the typed text and returns it
 * with inputType as the activity result, and CountEvent 19 finishes. Adapter callbacks either
 * apply for friendship and close, or open an SMS composer.
 */
package com.zallato.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.yoojia.fireeye.StaticPattern;
import com.zallato.gallery.PhoneContactLoader;
import com.zallato.gallery.R;
import com.zallato.gallery.adapter.ContactAdapter;
import com.zallato.gallery.entity.ListViewGroup;
import com.zallato.gallery.entity.PhoneStatus;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.network.request.GetPhoneStatusRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AddAndInviteActivity extends BaseActivity implements
        View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    private static final String TAG = AddAndInviteActivity.class.getSimpleName();

    EditText phoneEditor;
    MyActionbar actionbar;
    ImageView clearButton;
    PinnedHeaderExpandableListView contactList;
    ProgressBar progressBar;

    private com.github.yoojia.fireeye.FireEye validator;
    private ContactAdapter adapter;
    /**
     * Replaced whole by the handler's message 1000; onEvent(PhoneStatusEvent) later merges
     * statuses into these same objects.
     */
    private List<PhoneStatus> phoneStatuses = new ArrayList<>();
    /**
     * Handed to the adapter in onCreate. The keys key_installed and key_not_install hold the two
     * sections' contacts.
     */
    private Map<String, List<PhoneStatus>> phoneGroups = new HashMap<>();
    /**
     * Section headers in list order: index 0 is installed, index 1 is not installed, and
     * setupViews expands both.
     */
    private List<ListViewGroup> groups = new ArrayList<>();

    /**
     * Stays -1 until a valid entry sets it to 1 for a phone number or 2 for an email.
     */
    private int inputType = -1;
    /**
     * True from setupViews until the status reply is merged; while true, refreshView shows the
     * progress bar instead of the list.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        // The groups and both lists are filled before the adapter is built from them.
        groups.add(new ListViewGroup(getString(R.string.phone_contact_div_installed), true));
        groups.add(new ListViewGroup(getString(R.string.phone_contact_div_not_installed), true));
        // Creating both lists up front means the size logs at the end of onEvent(PhoneStatusEvent)
        // always find both keys.
        phoneGroups.put("key_installed", new ArrayList());
        phoneGroups.put("key_not_install", new ArrayList());
        adapter = new ContactAdapter(this, contactListener, groups, phoneGroups);
    }
    
    public void onEvent(Events.StatusTargetEvent event){
        AppLogger.logDebug(TAG, "onEvent:NetStatusEvent:" + event.getStatus() + ":request:" + event.getTarget().getSimpleName());
    }

    public void onEvent(Events.TextValueEvent messageEvent){
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + messageEvent.getText());
        String message = messageEvent.getText();
        // Null or empty texts show no toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause for the analytics session.
        MobclickAgent.onResume(context);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
    }
    
    void setupViews() {
        contactList.setAdapter(adapter);
        contactList.expandGroup(0);
        contactList.expandGroup(1);
        contactList.setOnHeaderUpdateListener(this);
        contactList.setOnChildClickListener(this);
        contactList.setOnGroupClickListener(this, false);
        
        // The editor must be non-empty and not blank; onEvent(CodeEvent) checks test().passed
        // before reading it.
        validator = new com.github.yoojia.fireeye.FireEye(this);
        validator
                .add(phoneEditor , StaticPattern.Required , StaticPattern.NotBlank );

        // Mode 19 is the value that both the CountEvent and CodeEvent handlers compare against.
        actionbar.setMode(19, getString(R.string.contact_add));
        clearButton.setOnClickListener(this);

        // loading is set before the loader starts, so the refreshView below shows the progress bar
        // until the status reply arrives.
        loading = true;
        new PhoneContactLoader(context, handler).execute(Integer.valueOf(1));
        refreshView();
    }

    /**
     * Created at field initialization with the no-argument constructor, so it uses the looper of
     * the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage (Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // 从handler中获得本地通讯录手机号数据
                case 1000:
                    // If obj is null, the null check below skips the loop and the request goes out
                    // with an empty phone string.
                    phoneStatuses = (List<PhoneStatus>) message.obj;
                    StringBuffer buffer = new StringBuffer();
                    if (phoneStatuses != null) {
                        for (PhoneStatus status : phoneStatuses) {
                            buffer.append(AppUtil2.stripPhonePrefix(status.getNumber())).append(",");
                        }
                        // Drops the trailing comma, for example "A,B," becomes "A,B", so the
                        // request gets a plain comma-separated list.
                        if (buffer.length() > 1) {
                            buffer.deleteCharAt(buffer.length() - 1);
                        }
                    }
                    String phones = buffer.toString();
                    // 查询各用户状态
                    AppManager.getInstance(context).dispatch(new AppManager.Cmd(
                            "cmd_retrofit_spice_request",
                            new GetPhoneStatusRequest(phones)));
                    break;
            }
        }
    };

    void refreshView() {
        if (loading) {
            contactList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyDataSetChanged();
            contactList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
        if (event.getCount() == 19) {
            finish();
        }
    }
    
    public void onEvent(Events.CodeEvent event){
        AppLogger.logDebug(TAG , "onEvent:OnclickActionbarRightButtonEvent:" + event);
        // Proceeds only for code 19 and when validator.test().passed is true; otherwise the event is
        // ignored.
        if(event.getCode() ==  19 && validator.test().passed  ){
            String updatedStr = phoneEditor.getText().toString();
            AppLogger.logDebug(TAG , "updatedStr:" + updatedStr );
            // Phone means exactly 11 digits: one of the listed three-digit prefixes, then eight
            // digits.
            boolean rightFormat = Pattern.compile("^(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$").matcher(updatedStr).matches();
            boolean rightFormat2 =  Pattern.compile("^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", Pattern.CASE_INSENSITIVE).matcher(updatedStr).matches();
            if (!rightFormat && !rightFormat2) {
                showToast(R.string.input_error);
                return ;
            }
            // Text matching neither pattern has already returned with a toast; email is tested
            // first, giving 2, then phone, giving 1.
            if (rightFormat2) {
                inputType = 2;
            } else if (rightFormat) {
                inputType = 1;
            }

            AppLogger.logDebug(TAG , "onEvent:updatedStr:" + updatedStr);
            Intent intent = new Intent();
            // The caller reads the entered text and its type from these two extras.
            intent.putExtra("bundle_key_string_updated" , updatedStr);
            intent.putExtra("inputType", inputType);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    
    public void onEvent(Events.PhoneStatusEvent event){
        long st = System.currentTimeMillis();
        AppLogger.logDebug(TAG, "onEvent:SucGetPhoneStatusEvent:mPhoneStatusList.size():" + phoneStatuses.size());

        // For example, a returned status 1 for 13800000000 sets status 1 on the first loaded
        // contact whose stripped number equals 13800000000. Contacts with no returned entry keep
        // the status they were loaded with.
        for (PhoneStatus phoneStatus: event.getPhoneStatuses()) {
            if (phoneStatus.getStatus() == 2) {//过滤掉未安装状态的数据
                continue;
            }
            for (PhoneStatus status : phoneStatuses) {
                if (AppUtil2.stripPhonePrefix(status.getNumber()).equals(phoneStatus.getNumber())) {
                    status.setStatus(phoneStatus.getStatus());
                    // Only the first matching contact is updated; a later contact with the same
                    // stripped number keeps its old status.
                    break;
                }
            }
        }
        AppLogger.logDebug(TAG, "make mPhoneStatusList --> time cost :" + (System.currentTimeMillis() - st));
        AppLogger.logDebug(TAG, "will make map --> mPhoneStatusList.size():" + phoneStatuses.size());
        st = System.currentTimeMillis();

        // Sorting uses the merged status: 0 and 1 go to the installed list, 2 to the not-installed
        // list, and any other value to neither.
        for (PhoneStatus status : phoneStatuses) {
            switch (status.getStatus()) {
                case 0:
                case 1:
                    if (phoneGroups.containsKey("key_installed")) {
                        phoneGroups.get("key_installed").add(status);
                    } else {
                        List<PhoneStatus> list = new ArrayList();
                        list.add(status);
                        phoneGroups.put("key_installed", list);
                    }
                    break;
                case 2:
                    if (phoneGroups.containsKey("key_not_install")) {
                        phoneGroups.get("key_not_install").add(status);
                    } else {
                        List<PhoneStatus> list = new ArrayList();
                        list.add(status);
                        phoneGroups.put("key_not_install", list);
                    }
                    break;
            }
        }

        AppLogger.logDebug(TAG, "make mMapData --> time cost :" + (System.currentTimeMillis() - st));
        AppLogger.logDebug(TAG, "map maked --> mMapData.size():" + phoneGroups.size());
        AppLogger.logDebug(TAG, "map maked --> KEY_INSTALLED.size():"
                + phoneGroups.get("key_installed").size());
        AppLogger.logDebug(TAG, "map maked --> KEY_NOT_INSTALL.size():"
                + phoneGroups.get("key_not_install").size());

        // Clearing loading before refreshView makes it notify the adapter and swap the progress
        // bar for the list.
        loading = false;
        refreshView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear:
                phoneEditor.getText().clear();
                break;
        }
    }

    /**
     * Returning true marks the click handled, so a tap on a section header does not collapse it.
     */
    @Override
    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
        return true;
    }

    /**
     * Returning true consumes child clicks; rows act only through the adapter's apply and invite
     * callbacks.
     */
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i2, long l) {
        return true;
    }

    @Override
    public View getPinnedHeader() {
        View inflate = getLayoutInflater().inflate(R.layout.list_item_group, null, false);
        // Width -1 is MATCH_PARENT; the 50dp height is converted to pixels for this screen's
        // density.
        inflate.setLayoutParams(new AbsListView.LayoutParams(-1, AppUtil2.dpToPx(this, 50.0F)));
        return inflate;
    }

    @Override
    public void updatePinnedHeader(View groupView, int firstVisibleGroupPos) {
        // The pinned header takes the title of the first visible section, so it changes as the
        // user scrolls into section 1.
        ListViewGroup group = (ListViewGroup) adapter.getGroup(firstVisibleGroupPos);
        ((TextView) groupView.findViewById(R.id.title)).setText(group.title);
    }

    private ContactAdapter.OnApplyListener contactListener = new ContactAdapter.OnApplyListener() {

        @Override
        public void onApply(String friendInfo) {
            AppLogger.logDebug(TAG , "onApplyFriend:" + friendInfo);

            // The number is stripped the same way as in the status request. The screen closes
            // right after dispatch, without waiting for a reply.
            AppManager.getInstance(context).dispatch(new AppManager.Cmd(
                    "cmd_retrofit_spice_request",
                    new ApplyUserToFriendRequest(getClass(), AppUtil2.stripPhonePrefix(friendInfo), 0)));

            showToast(R.string.contact_add_apply);
            finish();
        }

        @Override
        public void onInvite(String phone) {
            AppLogger.logDebug(TAG , "onInvite2Use:" + phone);
            // The smsto: URI addresses the number, and the sms_body extra fills the composer with
            // phone_contact_sms.
            Uri uri = Uri.parse("smsto:" + phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", context.getString(R.string.phone_contact_sms));
            context.startActivity(intent);
        }
    };

}

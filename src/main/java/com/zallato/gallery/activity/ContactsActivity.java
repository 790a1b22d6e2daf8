/*
 * Shows contacts as an expandable list in groups, in a mode taken from the intent: 1 adds members,
 * 2 removes members and 3 views them. Mode 1 fetches the user's contacts over the network into a
 * single KEY_APP_USER group. Modes 2 and 3 split the authors passed in the intent into KEY_MGR and
 * KEY_APP_USER. The adapter is built once over groupedAuthors and groupNames, so every later
 * change mutates those same collections and then calls refreshList. In modes 1 and 2, tapping a
 * child toggles its username in selectedUsernames, and the bottom button returns that selection as
 * the activity result.
 */
package com.zallato.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.GroupedAuthorAdapter;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetContacts;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.listener.GetContactsRequestListener;
import com.zallato.gallery.network.request.GetContactsByTypeRequest;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 联系人列表——群聊增人，群聊删人
 */
public class ContactsActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
    private static final String logTag = ContactsActivity.class.getSimpleName() + ":";
    /**
     * This order sets the group order for modes 2 and 3: administrators first, then ordinary
     * users.
     */
    public static final String[] groupKeys = {"KEY_MGR", "KEY_APP_USER",};

    /**
     * Read from the intent once, and -1 when absent; any value other than 1, 2 or 3 leaves
     * groupNames and groupedAuthors empty.
     */
    private int operType;
    MyActionbar actionbar;
    TextView emptyView;
    View bottomLayout;
    Button deleteButton;

    PinnedHeaderExpandableListView listView;

    private GroupedAuthorAdapter adapter;

    private GetContactsByTypeRequest contactsRequest;

    /**
     * Holds the usernames picked in modes 1 and 2, in tap order; onClick returns them to the
     * caller.
     */
    private Vector<String> selectedUsernames = new Vector<>();
    /**
     * These collections are shared with the adapter, so they must be changed in place rather than
     * reassigned.
     */
    private Map<String, List<Author>> groupedAuthors = new HashMap<String, List<Author>>();
    private List<String> groupNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarColor(this, AppUtil.getDefaultBarColor());

        operType = getIntent().getIntExtra("bundle_key_oper_type", -1);
        switch (operType) { //1：加入群，3：查看群，2：可删除成员群
            case 1://加成员
                // Mode 1 has a single group filled by a network fetch; the response arrives as
                // onEvent(ContactsEvent) and is matched by the request's cache key.
                groupNames.add("KEY_APP_USER");
                groupedAuthors.put("KEY_APP_USER", new ArrayList<Author>());
                //获取联系人列表，该列表用于加入群，即群添加成员可选范围
                contactsRequest =  new GetContactsByTypeRequest
                        (GalleryApplication.getUsername(), 1);
                service.fetchContacts(contactsRequest,
                        new GetContactsRequestListener(contactsRequest.getCacheKey()));
                // The dialog stays up until refreshList or one of the status or text events
                // dismisses it.
                loadingDialog.show();
                break;
            case 2: //删除成员
            case 3: //查看群成员
                for (String key : ContactsActivity.groupKeys) {
                    groupedAuthors.put(key, new ArrayList<Author>());
                    groupNames.add(key);
                }

                // Modes 2 and 3 use the members passed in as an ArrayList of Author, so no request
                // is made and contactsRequest stays null.
                distributeAuthors((ArrayList<Author>) getIntent().getSerializableExtra("bundle_key_authors"));
                break;
        }

        // The adapter is built after the groups are set up so that it gets the filled map and
        // group list; setupViews attaches it later.
        adapter = new GroupedAuthorAdapter(context, groupedAuthors, groupNames, operType);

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

    void setupViews() {

        actionbar.setMode(26,
                getString(R.string.contacts_list));

        listView.setAdapter(adapter);

        /**
         * 设置group不能折叠的监听
         */
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView groupView, View view,
                                        int groupPosition, long id) {
                return true;
            }
        }, false);
        listView.setOnChildClickListener(this);

        for (int i = 0; i < groupNames.size(); i++) {
            listView.expandGroup(i);
        }

        // The selection bar stays hidden until onChildClick records a first username.
        emptyView.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        bottomLayout.setVisibility(View.GONE);
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        switch (event.getCount()) {
            case 26:
                onBackPressed();
                break;
        }
    }

    public void onEvent(Events.ContactsEvent event) {
        AppLogger.logDebug(logTag, "onEvent:SucGetContactsByTypeEvent:" + event.getTag());

        // Only the response whose tag equals this request's cache key is handled.
        if (contactsRequest.getCacheKey().equals(event.getTag())) {
            NetContacts netContacts = event.getContacts();
            if (netContacts != null) {
                // The lists are cleared in place so the adapter keeps the same list objects. A
                // null payload leaves the old contents but still refreshes the list and dismisses
                // the dialog.
                for (List<Author> authors : groupedAuthors.values()){
                    authors.clear();
                }
                distributeAuthors(new ArrayList<Author>(netContacts.getContacts()));
            }
            refreshList();
        }
    }

    private void distributeAuthors(List<Author> authors) {
        switch (operType) {
            case 1:
                for (Author author : authors) {
                    addAuthor("KEY_APP_USER", author);//加人只需APP分组
                }
                break;
            case 2:
            case 3:
                for (Author author : authors) {
                    // For example, role.type 200 goes to KEY_MGR, while a null role or any other
                    // type goes to KEY_APP_USER. In mode 1 every author goes to KEY_APP_USER,
                    // whatever its role.
                    if (author.role != null && author.role.type == 200) { //联系人分组:有管理员权限的一组，普通成员的一组
                        addAuthor("KEY_MGR", author);
                    } else {
                        addAuthor("KEY_APP_USER", author);
                    }
                }
                break;
        }
    }

    /**
     * Appends the author to the group's list, creating and storing that list if the key is not yet
     * in the map; a key added this way is not put into groupNames.
     */
    private void addAuthor(String key, Author author) {
        if (groupedAuthors.containsKey(key)) {
            List<Author> contacts = groupedAuthors.get(key);
            contacts.add(author);
        } else {
            List<Author> contacts = new ArrayList<Author>();
            contacts.add(author);
            groupedAuthors.put(key, contacts);
        }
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

    void refreshList() {

        adapter.notifyDataSetChanged();

        // 各分组都没有联系人时显示空提示
        boolean empty = true;
        // The list counts as empty only when every group is empty; one contact in any group keeps
        // it.
        for (List<Author> authors : groupedAuthors.values()) {
            if (!authors.isEmpty()) {
                empty = false;
                break;
            }
        }
        if (empty) {
            listView.setVisibility(View.GONE);
            emptyView.setText(R.string.contact_empty);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                Intent intent = new Intent();
                // The selection is returned under bundle_key_username_selected with RESULT_OK. The
                // same button serves both adding and deleting; only its label differs.
                intent.putExtra("bundle_key_username_selected", selectedUsernames);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppLogger.logDebug(logTag, "v.getTag():" + v.getTag());
        // Mode 3 falls through to return false without selecting anything.
        switch (operType) {
            case 1: //添加群成员
            case 2: //选择要删除的群成员
                String groupName = adapter.getGroup(groupPosition).toString();
                // Children of the administrator group cannot be selected.
                if ("KEY_MGR".equals(groupName)) {
                    return false;
                }
                GroupedAuthorAdapter.ChildViewHolder holder = (GroupedAuthorAdapter.ChildViewHolder) v.getTag();
                Author child = (Author) adapter.getChild(groupPosition, childPosition);
                String username = child.getUsername();
                // The tap toggles the username: one already in the selection is removed, otherwise
                // it is added. For example, the first tap on a user gives a size of 1 and shows
                // the bar, and a second tap gives 0 and hides it.
                final boolean isSelect = !selectedUsernames.contains(username);

                if (isSelect) {
                    selectedUsernames.add(username);
                } else {
                    selectedUsernames.remove(username);
                }
                // The state is stored on the Author as well as on the tapped row's checkbox.
                child.isSelected = isSelect;
                holder.check.setChecked(isSelect);
                AppLogger.logDebug(logTag, ":" + selectedUsernames);
                if (selectedUsernames.size() == 0) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    switch (operType) {
                        case 1:
                            // The label is formatted with the current count, for example 3 after
                            // three selections.
                            deleteButton.setText(getString(R.string.txt_add_group_member, selectedUsernames.size()));
                            break;
                        case 2:
                            deleteButton.setText(getString(R.string.txt_delete_group_member, selectedUsernames.size()));
                            break;
                    }
                }
                break;
        }

        return false;
    }

}

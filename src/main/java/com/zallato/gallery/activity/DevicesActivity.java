/*
 * Shows a list of devices (Author entries) and opens a per-device screen when one is tapped. The
 * mode read from the launching intent chooses both where the list comes from and which screen a
 * tap opens. Mode 0 takes the list straight from the intent extras, while modes 1 and 2 dispatch a
 * network request and fill the list later, when a DeviceChangeEvent or AuthorsEvent arrives.
 * onCreate runs initData, which builds the adapter over the authors list, before setupViews binds
 * that adapter to the list view. The event handlers refill the same list object the adapter holds,
 * then call refreshList to redraw it and toggle the empty message.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.remote.RemoteAssistActivity;
import com.zallato.gallery.adapter.AuthorListAdapter;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.net.NetMyDevice;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.GetDevicesByUserRequest;
import com.zallato.gallery.network.request.GetDevicesOfHomeDefendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DevicesActivity.class.getSimpleName() + ":";
    TextView emptyView;
    MyActionbar actionbar;
    ListView listView;

    /**
     * Backing list shared with the adapter. The handlers clear and refill it in place rather than
     * reassigning it, because the adapter keeps the reference it was built with.
     */
    private List<Author> authors;
    private int pageIndex = 1;
    private boolean hasMore = false;

    private AuthorListAdapter adapter;

    private int mode;// 0 为获取已选择设备列表，1为获取登录设备列表
    private Author selectedAuthor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtil.applyDefaultStatusBar(this);

        authors = new ArrayList<Author>();

        initData();
    }

    /**
     * A status result only closes the loading dialog and leaves the list untouched.
     */
    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    /**
     * A null or empty message just closes the dialog; any other text is also shown as a toast.
     */
    public void onEvent(Events.TextValueEvent event) {
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        String message = event.getText();
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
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
    }

    private void initData() {
        // Defaults to 0 when the extra is absent, which selects the list supplied by the intent.
        mode = getIntent().getIntExtra("bundle_key_mode_devices", 0);
        AppLogger.logDebug(TAG, "mode:" + mode);
        switch (mode) {
            case 0://all selected devices
                // Replaces the empty list created in onCreate with the caller's list. The adapter
                // is built after this line, so it wraps the replacement.
                authors = (List<Author>) getIntent().getSerializableExtra("bundle_key_devices");
                AppLogger.logDebug(TAG, "mode:mList:" + authors.size());
                break;
            case 1:
                // Modes 1 and 2 leave the list empty here; their results come back through the
                // onEvent handlers below, which check the same mode value.
                AppManager.getInstance(context).dispatch(
                        new AppManager.Cmd("cmd_retrofit_spice_request", new GetDevicesByUserRequest()));
                break;
            case 2:
                AppManager.getInstance(context).dispatch(
                        new AppManager.Cmd("cmd_retrofit_spice_request", new GetDevicesOfHomeDefendRequest()));
                break;
            default:
                break;
        }

        // Built after the switch so it wraps whichever list instance mode 0 may have swapped in.
        adapter = new AuthorListAdapter(context, authors, 1);
    }

    /**
     * Wires the views once they are bound. It uses the adapter from initData, so it must run after
     * onCreate has called initData.
     */
    void setupViews() {
        // The CountEvent handler below treats this same value, 20, as the back action.
        actionbar.setMode(20, getString(R.string.device_list));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (hasMore && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes the shared authors list directly, which matches the adapter's
                // rows because both use the same list.
                selectedAuthor = authors.get(position);
                // Each mode opens a different screen: 0 opens device management, 1 opens remote
                // assist with the username, and 2 opens home defend with the whole Author under
                // the username key.
                switch (mode) {
                    case 0:
                        Bundle data = new Bundle();
                        data.putSerializable("bundle_key_author", selectedAuthor);
                        AppLogger.logDebug(TAG, " device model : " + selectedAuthor.user_model);
                        // Device type 1 is put only for a known model that is not a ZallaTo
                        // device. Otherwise the key is left out of the bundle.
                        if (selectedAuthor != null && selectedAuthor.user_model != null) {
                            if (!selectedAuthor.user_model.isZallaToDevice()) {
                                data.putInt("bundle_key_device_type", 1);
                            }
                        }

                        AppUtil2.startActivity(context, DeviceMgrActivity_.class, data);

                        break;
                    case 1:
                        data = new Bundle();
                        data.putString("bundle_key_username", selectedAuthor.getUsername());
                        if (null != selectedAuthor.user_model) {
                            // The 3G flag is put only when the model is known; otherwise the key
                            // is absent from the bundle.
                            data.putBoolean("BUNDLE_KEY_DEVICE_NOT_3G", selectedAuthor.user_model.isNotSupport3G());
                        }
                        AppUtil2.startActivity(context, RemoteAssistActivity.class, data);
                        break;
                    case 2:
                        data = new Bundle();
                        data.putSerializable("bundle_key_username", selectedAuthor);
                        AppUtil2.startActivity(context, HomeDefendActivity_.class, data);
                        break;
                    default:
                        break;
                }

            }
        });

        // Only mode 0 has data at this point; the other modes wait for their result event, which
        // calls refreshList.
        if (mode == 0)
            adapter.notifyDataSetChanged();

        // The empty message stays hidden until refreshList finds the list empty.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Only the value 20 navigates back; any other count is ignored.
     */
    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        switch (event.getCount()) {
            case 20:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * This is used only in mode 1. It keeps devices whose model is unknown or is a ZallaTo device
     * and skips null entries. A null payload leaves the old list but still refreshes.
     */
    public void onEvent(Events.DeviceChangeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:SucGetDevicesByUser:" + event.getDevice());
        // An event that arrives in another mode is ignored entirely, refresh included.
        if (mode == 1) {
            final NetMyDevice myDevice = event.getDevice();
            if (myDevice != null) {
                authors.clear();
                // Example: devices [A with no model, B a ZallaTo device, C another model, null]
                // leave [A, B] in the list.
                for (Author device : myDevice.devices) {
                    if (device != null) {
                        if (device.user_model == null || device.user_model.isZallaToDevice())
                            authors.add(device);
                    }
                }
            }

            // Called even when the payload is null, so the empty state is checked again. In the
            // subclass this refresh is posted to the main thread.
            refreshList();
        }
    }

    public void onEvent(Events.AuthorsEvent event) {
        AppLogger.logDebug(TAG, " SucGetDevicesOfHomeDefend .");
        if (mode == 2) {

            // Unlike mode 1, every entry is copied as is, with no model filter and no null check.
            Author[] devices = event.getAuthors();
            if (devices != null) {
                authors.clear();
                for (Author device : devices)
                    authors.add(device);
            }

            refreshList();
        }

    }

    /**
     * Redraws the list, then shows the empty text and hides the list when there are zero authors,
     * or does the reverse when there are any.
     */
    void refreshList() {
        adapter.notifyDataSetChanged();
        if (authors.size() == 0) {
            emptyView.setText(R.string.device_mgr_empty);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}

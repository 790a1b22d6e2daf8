/*
 * Shows the Wi-Fi state of a remote board, taking its data from RemoteAssistDataCenter and
 * rendering it as an on/off switch row plus a list of networks. onCreate builds the views,
 * registers the activity with the manager and data center under its simple class name, then loads
 * the stored Wi-Fi snapshot into the static wifiData. The switch, the list visibility and the
 * adapter's copy of the network list are all derived from that one snapshot. Sync callbacks show
 * or dismiss a waiting dialog while Wi-Fi is enabled, and finish removes the three registrations.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.entity.remote.RemoteAssistOriData.Wifi;
import com.zallato.gallery.entity.remote.RemoteAssistOriData.Wifi.WiFiInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 智能板WI-FI界面
 */
public class RemoteAssistWiFiActivity extends BaseActivity implements View.OnTouchListener, 
AdapterView.OnItemClickListener, RemoteAssistDataCenter.OfflineListener,
RemoteAssistDataCenter.SnappyDbDataChangeListener, RemoteAssistManager.RemoteAssistSyncListener {

	private MyActionbar actionBar;
	private AppRow openWifiRow;
	private ListView wifiListView;
	private TextView wifiListHead;

	/**
	 * Static, so every instance of this activity shares one snapshot; loadData fills it and every
	 * later wifi_enabled check reads it.
	 */
	protected static Wifi wifiData;
	/**
	 * Rows are drawn from this copy rather than from wifiData directly.
	 */
	private List<WiFiInfo> wifiInfoList;
	private WifiAdapter wifiAdapter;
	
	/**
	 * Kept so the sync callbacks can close the dialog they opened; it is null whenever no dialog
	 * is showing.
	 */
	private CommonDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.applyDefaultStatusBar(this);
		setContentView(R.layout.activity_wifi_remote_assist);
		// initViews must run first, because loadData writes into the views it looks up.
		initViews();
		loadData();
	}

	private void initViews() {

		actionBar = (MyActionbar) findViewById(R.id.actionbar);
		// Action bar events below are matched against this same value, 39.
		actionBar.setMode(39,
				getString(R.string.remote_assist_inner_page_wifi_setting));
		actionBar.getRightImage().setImageResource(R.drawable.remote_assist_wifi_setting_refresh);
		
		openWifiRow = (AppRow) findViewById(R.id.approw_open_wifi);

		wifiListView = (ListView) findViewById(R.id.lv_wifi);
		wifiListHead = (TextView) findViewById(R.id.wifi_list_head);
		
		wifiListView.setOnItemClickListener(this);
		openWifiRow.setOnTouchListener(this);

		// The check box takes no clicks of its own, so its state changes only through
		// refreshSwitch.
		openWifiRow.getCheckSS().setClickable(false); //设置点击不可用

		// Each registration uses the class's simple name as its key, and finish removes them with
		// that same key.
		RemoteAssistManager.peekInstance().registerListener(RemoteAssistWiFiActivity.class.getSimpleName(), this);
		RemoteAssistDataCenter.peekInstance().addDataChangeListener(RemoteAssistWiFiActivity.class.getSimpleName(), this);
		RemoteAssistDataCenter.peekInstance().addOfflineListener(RemoteAssistWiFiActivity.class.getSimpleName(), this);
	}

	private void loadData() {

		wifiData = RemoteAssistDataCenter.peekInstance().loadWifi();

		refreshSwitch();
		// Visibility has to be set before bindAdapter, which checks it; with Wi-Fi disabled the
		// list is hidden and no adapter is attached.
		updateListVisibility();
		loadWifiInfos();
		bindAdapter();
	}

	private void refreshSwitch() {

		openWifiRow.getCheckSS().setChecked(wifiData.wifi_enabled);
	}

	private void updateListVisibility() {
		
		if (wifiData.wifi_enabled) {
			wifiListHead.setVisibility(View.VISIBLE);
			wifiListView.setVisibility(View.VISIBLE);
		} else {
			wifiListHead.setVisibility(View.GONE);
			wifiListView.setVisibility(View.GONE);
		}
	}
	
	private void loadWifiInfos() {
		
		// A new list is built on each call; a null wifiInfos leaves it empty, so the adapter shows
		// no rows.
		wifiInfoList = new ArrayList<WiFiInfo>();
		if (wifiData.wifiInfos != null) {
			for (WiFiInfo info : wifiData.wifiInfos) {
				wifiInfoList.add(info);
			}
		}
	}
	
	private void bindAdapter() {

		// On the first visible bind the adapter is created and attached; on later calls it is only
		// told that the data changed.
		if (wifiListView.getVisibility() != View.GONE) {
			if (wifiAdapter == null) {
				wifiAdapter = new WifiAdapter();
				wifiListView.setAdapter(wifiAdapter);
			} else {
				wifiAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			
			switch (view.getId()) {
			case R.id.approw_open_wifi:
				break;
			}
			break;
		}
		// Returning true consumes every touch on the switch row, including ACTION_UP.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
	}

	//-----------------------------WIFI适配器-----------------------
	private class WifiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until the list has been loaded.
			return wifiInfoList != null ? wifiInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return wifiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Caches the row view so a recycled item view needs no second lookup.
			class ViewHolder {
				public AppRow row;
			}

			ViewHolder holder = null;
			// A new view is inflated only when no recycled one is passed in; otherwise the cached
			// holder is read back from its tag.
			if (convertView == null) {
				 holder = new ViewHolder();
				 convertView = View.inflate(context,
							R.layout.item_wifi_setting_remote_assist, null);
				 holder.row = (AppRow) convertView.findViewById(R.id.approw);
				 holder.row.getImgSS().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WiFiInfo info = wifiInfoList.get(position);
			holder.row.getTitleSS().setText(info.ssid);
			// A connected network gets the "connected" subtitle and the selected colour on both
			// texts; any other network hides the subtitle and uses the normal text colour.
			if (info.is_connect) {
				holder.row.getSubTitleSS().setVisibility(View.VISIBLE);
				holder.row.getSubTitleSS().setText(R.string.cmd_has_connect);
				holder.row.getSubTitleSS().setTextColor(context.getResources().getColor(R.color.tab_text_selected_color));
				holder.row.getTitleSS().setTextColor(context.getResources().getColor(R.color.tab_text_selected_color));
			} else {
				holder.row.getSubTitleSS().setVisibility(View.GONE);
				holder.row.getTitleSS().setTextColor(context.getResources().getColor(R.color.remote_assist_grid_item_text));
			}

			if (info.is_online) {
				// Strengths 0 to 3 each pick their own icon, so a strength of 2 shows the "two"
				// icon. Any other value sets no image, and the row keeps whatever icon it already
				// had.
				switch (info.signal_strength) {
				case 0:
					holder.row.getImgSS().setImageResource(R.drawable.remote_assist_wifi_connet_zero);
					break;
				case 1:
					holder.row.getImgSS().setImageResource(R.drawable.remote_assist_wifi_connet_one);
					break;
				case 2:
					holder.row.getImgSS().setImageResource(R.drawable.remote_assist_wifi_connet_two);
					break;
				case 3:
					holder.row.getImgSS().setImageResource(R.drawable.remote_assist_wifi_connet_thr);
					break;
				default:
					break;
				}
			} else {

				// A network that is not online gets the not-connected icon whatever its strength.
				holder.row.getImgSS().setImageResource(R.drawable.remote_assist_wifi_not_connect);
			}
			
			return convertView;
		}
	}

	public void onEvent(Events.CodeEvent event) {
		AppLogger.logDebug("RemoteAssistWiFiActivity:", "onEvent:OnclickActionbarRightButtonEvent");
		// Only code 39 is handled; it shows a warning toast when Wi-Fi is off and does nothing
		// when Wi-Fi is on.
		switch (event.getCode()) {
		case 39:
		    
		    //WiFi未开启时提示
		    if (!wifiData.wifi_enabled) {
		        showToast(R.string.cmd_wifi_disconnect_warn);
            }
			break;
		}
	}

	public void onEvent(Events.CountEvent event) {
		AppLogger.logDebug("RemoteAssistWiFiActivity:", "onEvent:OnclickActionbarLeftButtonEvent");
		// Count 39 closes the page; other counts are ignored.
		switch (event.getCount()) {
		case 39:
			finish();
			break;
		}
	}
	
	private void showConnectingDialog() {
		
		View contentView = getLayoutInflater().inflate(R.layout.dlg_remote_assist_waiting_connect_wifi_content_view, null);
		// The waiting layout is placed in a two-button message dialog, and the result is stored so
		// it can be dismissed later.
		waitDialog = new CommonDialog.Builder(context).setContentView(contentView).create(R.layout.dlg_msg_with_2btn);
		waitDialog.show();
	}
	
	private void dismissConnectingDialog() {
		
		// The null check makes repeated dismiss calls harmless, and clearing the field marks that
		// no dialog is open.
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}
	
	@Override
	public void onWholeChanged() {
	}

	@Override
	public void onItemChanged(int changeType, Object data) {
    }

	@Override
	public void onSuccess() {
				
		// Each sync callback acts only when the snapshot loaded at start-up says Wi-Fi is enabled.
		if (wifiData.wifi_enabled) {
			dismissConnectingDialog();
		}
	}

	@Override
	public void onFailure() {
		
		if (wifiData.wifi_enabled) {
			showToast(R.string.cmd_wifi_refresh_fail);
			dismissConnectingDialog();
		}
	}

	@Override
	public void onProcessing() {
		
		if (wifiData.wifi_enabled) {
			showConnectingDialog();
		}
	}
	
	@Override
    public void finish() {
        // The listeners are removed after super.finish, using the same keys that initViews
        // registered.
        super.finish();

		RemoteAssistManager.peekInstance().unregisterListener(RemoteAssistWiFiActivity.class.getSimpleName());
		RemoteAssistDataCenter.peekInstance().removeDataChangeListener(RemoteAssistWiFiActivity.class.getSimpleName());
		RemoteAssistDataCenter.peekInstance().removeOfflineListener(RemoteAssistWiFiActivity.class.getSimpleName());
	}

}

/*
 * Feedback screen: the user ticks any of five preset complaints and types free text, and the
 * action bar's right button sends both as one log report. Each FeedItem holds its own checkbox
 * state, and selectedItems keeps the ticked items in tick order, which sets their numbering in the
 * report. The typed text is saved to preferences on each send and restored into the box by
 * initView, while a counter shows how many of 500 characters remain. Sending goes through the
 * service and then finishes the screen. The SyncListener sent-reply callback also clears the text
 * and finishes, with a success toast.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.MyActionbar;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SyncListener {
	private static final String TAG = FeedBackActivity.class.getSimpleName();

	EditText contentEdit;
	MyActionbar actionbar;
	TextView countView;
	ListView listView;

	/**
	 * One preset option; its checked flag is what the adapter draws into the row's checkbox.
	 */
	class FeedItem {
		int id;
		String text;
		boolean checked;

		public FeedItem(int id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	private FeedAdapter adapter;

	private List<FeedItem> feedItems = new ArrayList<FeedItem>();

	/**
	 * Ticked items in the order they were ticked, kept in step with each item's checked flag by
	 * onItemClick.
	 */
	private List<FeedItem> selectedItems = new ArrayList<FeedItem>();

	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence text;

		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
			text = s;
			// Shows the characters left out of 500; for example, 12 typed characters show 488.
			countView.setText(500 - text.length() + "");

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
		}

		public void afterTextChanged(Editable s) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtil.applyDefaultStatusBar(this);

		// The ids 0 to 4 follow list order.
		feedItems.add(new FeedItem(0, getString(R.string.feed_1)));
		feedItems.add(new FeedItem(1, getString(R.string.feed_2)));
		feedItems.add(new FeedItem(2, getString(R.string.feed_3)));
		feedItems.add(new FeedItem(3, getString(R.string.feed_4)));
		feedItems.add(new FeedItem(4, getString(R.string.feed_5)));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onSendUserReply(List<Reply> replies) {
		contentEdit.setText("");
		GalleryApplication.getInstance2().showToast(R.string.feedback_suc);
		finish();
	}

	@Override
	public void onReceiveDevReply(List<Reply> replies) {

	}

	/**
	 * 28 matches the mode set on the action bar in initView, and only that value closes the
	 * screen.
	 */
	public void onEvent(Events.CountEvent event) {
		AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event);
		switch (event.getCount()) {
			case 28:
				finish();
				break;
			default:
				break;
		}
	}

	void initView() {
		actionbar.setMode(28, getString(R.string.about_response));
		contentEdit.setMinLines(3);
		contentEdit.addTextChangedListener(textWatcher);
		// Restores the text saved by the last send. The watcher is attached first, so the counter
		// reflects the restored text.
		contentEdit.setText(GalleryApplication.preferences.getString("PREF_KEY_FEED_CONTENT", ""));

		adapter = new FeedAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void onEvent(Events.CodeEvent event) {
		AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightButtonEvent:" + event);

		String feed = contentEdit.getText().toString().trim();
		// Either trimmed text or at least one ticked item is enough to send; with neither, only a
		// warning toast is shown.
		if(!TextUtils.isEmpty(feed) || selectedItems.size() != 0) {

			StringBuffer sb = new StringBuffer();
			int index = 1;
			for (FeedItem item : selectedItems) {
				sb.append(index+"\u3001").append(item.text).append("\n");
				index++;
			}

			// Saved before sending, so the text reappears the next time the screen opens.
			GalleryApplication.preferences.edit().putString("PREF_KEY_FEED_CONTENT", feed).apply();
			sb.append(feed);
			String info = sb.toString();
			service.sendLogReport(info, 2);
			finish();
		} else {
			GalleryApplication.getInstance2().showToast(R.string.feed_warn);
		}
	}

	class ViewHolder {
		TextView titleView;
		CheckBox checkBox;
	}

	class FeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return feedItems.size();
		}

		@Override
		public Object getItem(int position) {
			return getFeedItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its holder
			// caches the two view lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_feedback, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FeedItem item = getFeedItem(position);
			holder.titleView.setText(item.text);
			// Setting the checkbox from the item on every call keeps a recycled row from showing
			// another item's state.
			holder.checkBox.setChecked(item.checked);
			return convertView;
		}

		public FeedItem getFeedItem(int position) {
			return feedItems.get(position);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeedItem item = adapter.getFeedItem(position);
		// Flipping the flag and then adding or removing that same object keeps selectedItems free
		// of duplicates. Removal matches by identity because FeedItem does not override equals.
		item.checked = !item.checked;
		if (item.checked) {
			selectedItems.add(item);
		} else {
			selectedItems.remove(item);
		}
		adapter.notifyDataSetChanged();
	}
}

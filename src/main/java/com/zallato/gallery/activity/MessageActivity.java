/*
 * Screen that lists user messages and lets the user act on one by tapping its operation control.
 * onCreate builds an empty message list and the adapter, with a listener that for two op codes
 * dispatches an ApplyUserToFriendRequest through AppManager. A subclass binds the views and calls
 * setupList, which attaches the adapter and shows an empty-state text when the list has no items.
 * Events from requests dismiss the loading dialog, and an IndexEvent meant for this class turns
 * its index into a toast.
 */
package com.zallato.gallery.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.adapter.MessageAdapter;
import com.zallato.gallery.entity.UserMessage;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MessageActivity.class.getSimpleName() + ":";

	private MessageAdapter messageAdapter;
	ListView listView;
	TextView infoView, infoTitleView;

	/**
	 * Shared with messageAdapter, so changing this list and then calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<UserMessage> messages;
	private int pageNumber = 1;
	private boolean refreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messages = new ArrayList<>();
		// Built here, before the subclass sets the content view, because setupList needs it when
		// the views are bound.
		messageAdapter = new MessageAdapter(context, getLayoutInflater(), messages);
		messageAdapter.setOperationListener(new MessageAdapter.OnOperationClickListener() {
			@Override
			public void onOperationClick(View opview) {
				// Each operation view carries its UserMessage as its tag; a view without one
				// throws here.
				UserMessage entity = (UserMessage) opview.getTag();
				final ContentValues p = new ContentValues();
				final int opCode = entity.getOp();
				// Only op codes 1007 and 1003 send a request; any other code does nothing.
				switch (opCode) {
					case 1007:
					case 1003:
						// Passes this object's runtime class, which IndexEvent.getTargetClass is
						// compared against to route the reply back here.
						AppManager.getInstance(context).dispatch(new AppManager.Cmd("cmd_retrofit_spice_request", new
								ApplyUserToFriendRequest(MessageActivity.this.getClass(), entity.getConfirm_url())));
						break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.context);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this.context);
	}

	public void onEvent(Events.StatusTargetEvent event) {
		loadingDialog.dismiss();
	}

	/**
	 * The dialog is always dismissed; only a non-empty text gives a toast.
	 */
	public void onEvent(Events.TextValueEvent evnet) {
		loadingDialog.dismiss();
		AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + evnet.getText());
		if (!TextUtils.isEmpty(evnet.getText())) {
			showToast(evnet.getText());
		}
	}

	/**
	 * Needs listView and infoView bound; infoView starts hidden and refreshEmptyState then decides
	 * whether it shows.
	 */
	void setupList() {
		listView.setAdapter(messageAdapter);
		infoView.setVisibility(View.GONE);
		refreshEmptyState();
	}

	public void onEvent(Events.IndexEvent event) {
		AppLogger.logDebug(TAG, "onEvent:SucApplyUserToFriendEvent:" + event);
		// Events aimed at another class are ignored, so several screens can share one event
		// stream.
		if (this.getClass().equals(event.getTargetClass())) {
			final int statusCode = event.getIndex();
			// Index 0 shows the apply toast and 1 the added toast; any other index shows nothing.
			switch (statusCode) {
				case 0:
					showToast(getString(R.string.contact_add_apply));
					break;
				case 1:
					showToast(getString(R.string.contact_add_ok));
					break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void refreshEmptyState() {
		messageAdapter.notifyDataSetChanged();
		// With zero messages infoView shows the empty text; otherwise it is hidden.
		if (messages.size() == 0) {
			infoView.setText(R.string.message_empty);
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View view) {
		view.getId();
	}
}
